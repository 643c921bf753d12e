/*
 * Binds a loaded Ad onto a banner view as a side effect of construction. Image assets are
 * downloaded into the view, and link assets make the whole view open the link in Custom Tabs. Text
 * assets returned by getOtherAssets are ignored. With several images, whichever download finishes
 * last sets the drawable. With several links, the last listener set replaces the earlier ones.
 */
package jp.welverix.ads.mediation

import android.content.ActivityNotFoundException
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener

import jp.welverix.ads.domain.Ad
import jp.welverix.ads.domain.AdImage
import jp.welverix.ads.domain.AdLink

class MediationBannerAdMapper(
        private val context: Context,
        private val welveRixAd: Ad,
        private val customEventBannerListener: CustomEventBannerListener,
        private val assetMapper: MediationAssetMapper,
        private val bannerView: View) :
        AdMobMapper {

    init {
        // Mapping runs in the constructor, so callers need not keep the instance. Options are null
        // because banners take no NativeAdOptions.
        mappedView(welveRixAd, null)
    }

    override fun mappedView(welveRixAd: Ad, options: NativeAdOptions?) {
        assetMapper
                .getOtherAssets(welveRixAd)
                .forEach {
                    when (it) {
                        is AdImage -> {
                            MediationImageDownloader(object :
                                            MediationImageDownloader.DrawableDownloadListener {
                                        // The success path casts bannerView to ImageView, so image
                                        // assets require the view to be one.
                                        override fun onDownloadSuccess(drawable: Drawable) {
                                             (bannerView as ImageView).setImageDrawable(drawable)
                                        }

                                        // A failed download only logs, and the banner stays
                                        // without an image.
                                        override fun onDownloadFailure() {
                                            Log.e(
                                                    "WelveRixAds", 
                                                    "Image download failure from " + it.url
                                            )
                                        }
                                    }
                            )
                                    .execute(it.url)
                        }
                        is AdLink -> {
                            bannerView.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    // Custom Tabs settings are read from the mapper at click time,
                                    // not when the listener is set.
                                    val (cctBundle, animationBundle) =
                                            assetMapper.customTabsBehavior
                                    try {
                                        ChromeCustomTabsHelper.openCCT(
                                                view.context,
                                                cctBundle,
                                                animationBundle,
                                                it.url)
                                        // The click and onAdOpened are reported only if openCCT
                                        // returns without throwing ActivityNotFoundException.
                                        // Otherwise a short toast is shown and nothing is
                                        // reported.
                                        welveRixAd.sendClick()
                                        customEventBannerListener.onAdOpened()
                                    } catch (e: ActivityNotFoundException) {
                                        Toast.makeText(
                                                view.context, "記事を開けませんでした", Toast.LENGTH_SHORT)
                                                .show()
                                    }

                                }
                            })
                        }
                        else -> return@forEach
                    }
                }
    }
}
