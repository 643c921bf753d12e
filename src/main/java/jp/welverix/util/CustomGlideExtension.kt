/*
 * Glide option helper that center-crops, then rounds corners by a radius taken from app resources.
 */
package jp.welverix.util

import android.content.Context

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.BaseRequestOptions

import jp.welverix.R

object CustomGlideExtension {

    @JvmStatic
    fun roundedCorners(options: BaseRequestOptions<*>, context: Context): BaseRequestOptions<*> {
        // The dimension is converted to whole pixels for the current screen density.
        val radiusPx = context.resources.getDimensionPixelSize(R.dimen.index_image_round)
        return options.transform(CenterCrop(), RoundedCorners(radiusPx))
    }

}
