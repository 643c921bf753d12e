/*
 * Maps an Ad onto a native view, with optional AdMob NativeAdOptions. A default helper builds the
 * ad-choice icon as a MuteImageView tied to that Ad, pinned to the top-right of a FrameLayout.
 */
package jp.welverix.ads.mediation

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.ads.formats.NativeAdOptions
import jp.welverix.ads.R
import jp.welverix.ads.domain.Ad
import jp.welverix.ads.view.MuteImageView

internal interface AdMobMapper {
    fun mappedView(ad: Ad, options: NativeAdOptions?)

    fun createAdChoice(context: Context, welveRixAd: Ad): ImageView {
        val adChoice = MuteImageView(context, ad = welveRixAd)
        adChoice.id = R.id.ad_choice_image
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        adChoice.layoutParams = params
        adChoice.setImageResource(R.drawable.ad_choice)
        // This converts 24 dp to pixels, so a density of 2.0 gives 48 px. Only the left and bottom
        // get padding, which keeps the image in the corner.
        val padding = (24f * context.resources.displayMetrics.density).toInt()
        adChoice.setPadding(padding, 0, 0, padding)
        params.gravity = Gravity.RIGHT or Gravity.TOP
        return adChoice
    }
}
