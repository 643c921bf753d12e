/*
 * Exposes a URL, an optional Drawable and a scale as the NativeAd.Image the ads SDK reads; the
 * drawable can be supplied later through setDrawable.
 */
package jp.welverix.ads.mediation

import android.graphics.drawable.Drawable
import android.net.Uri
import com.google.android.gms.ads.formats.NativeAd

class MediationNativeMappedImage(val url: String,
                                 private var drawable: Drawable? = null,
                                 private val scale: Double = 1.0) : NativeAd.Image() {

    override fun getDrawable(): Drawable? {
        return drawable
    }

    override fun getUri(): Uri {
        // Parsed again on each call.
        return Uri.parse(url)
    }

    override fun getScale(): Double {
        return scale
    }

    fun setDrawable(drawable: Drawable) {
        this.drawable = drawable
    }

}
