/*
 * Adapts one WelveRix Ad to the unified native ad shape and reports its clicks and impressions
 * back to that Ad. Construction first creates the AdChoices view and then runs mappedView from
 * init. mappedView copies the texts, images and extras from the asset mapper and may start an
 * asynchronous download into the media view. When the SDK calls trackViews, the AdChoices view is
 * attached and wired to mute the ad, and untrackView clears it again.
 */
package jp.welverix.ads.mediation

import android.content.ActivityNotFoundException
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener
import androidx.fragment.app.FragmentActivity
import jp.welverix.ads.domain.Ad
import jp.welverix.ads.domain.AdAsset
import jp.welverix.ads.domain.AdImage
import jp.welverix.ads.domain.AdLink
import jp.welverix.ads.domain.AdText
import jp.welverix.ads.domain.AssetType

class MediationUnifiedNativeAdMapper(private val context: Context,
                                     private val welveRixAd: Ad,
                                     private val customEventNativeListener: CustomEventNativeListener,
                                     private val assetMapper: MediationAssetMapper,
                                     private val nativeAdOptions: NativeAdOptions?)
    : UnifiedNativeAdMapper(), AdMobMapper {

    /**
     * Declared before the init block so it already exists when mappedView runs during
     * construction.
     */
    private val adChoiceView: ImageView = createAdChoice(context, welveRixAd)

    init {
        mappedView(welveRixAd, nativeAdOptions)
    }

    /**
     * Runs on every trackViews call, and each call replaces the listener that was set before.
     */
    private fun setupMuteUI() {
        adChoiceView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Muting needs the context to be a FragmentActivity. With any other context the tap
                // does nothing.
                val activity = context as? FragmentActivity ?: return
                welveRixAd.mute(activity)
            }
        })
    }

    override fun handleClick(view: View) {
        // Only the first AdLink among the assets is used; if there is none, the tap is ignored.
        val link = assetMapper.getOtherAssets(welveRixAd).firstOrNull { it is AdLink } as? AdLink
        link?.let {
            val (extras, activityOptions) = assetMapper.customTabsBehavior
            try {
                ChromeCustomTabsHelper.openCCT(view.context, extras, activityOptions, it.url)
                // The click is sent and onAdOpened fires only when openCCT returns normally. If no
                // activity can open the link, a toast is shown and nothing is recorded.
                welveRixAd.sendClick()
                customEventNativeListener.onAdOpened()
            }
            catch (e: ActivityNotFoundException) {
                Toast.makeText(view.context, "記事を開けませんでした", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun recordImpression() {
        this.welveRixAd.sendImpression()
    }

    override fun mappedView(welveRixAd: Ad, options: NativeAdOptions?) {
        val extrasBundle = Bundle()

        // Each asset type has a single bundle key, so a later asset of the same type overwrites an
        // earlier one. With two AdImage assets, both go into images but only the second stays in
        // the extras.
        val assets = assetMapper.getOtherAssets(welveRixAd)
        val nativeImages = arrayListOf<MediationNativeMappedImage>()
        assets.forEach {
            when (it) {
                is AdImage -> {
                    val image = MediationNativeMappedImage(it.url)
                    nativeImages.add(image)
                    extrasBundle.putSerializable(AssetType.IMAGE.type, it)
                }
                is AdText -> extrasBundle.putSerializable(AssetType.TEXT.type, it)
                is AdLink -> extrasBundle.putSerializable(AssetType.LINK.type, it)
            }
        }

        body = assetMapper.getBody(welveRixAd)?.text
        headline = assetMapper.getHeadline(welveRixAd)?.text
        callToAction = assetMapper.getCallToAction(welveRixAd)?.text

        images = nativeImages
        // This needs at least one AdImage, because with none last() throws and construction fails.
        // The icon is the same object as the final entry in images.
        icon = nativeImages.last()
        hasVideoContent = false

        val mediaView = ImageView(context)
        mediaView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.mediaView = mediaView


        // Download the image unless the publisher asked for URLs only
        if (options?.shouldReturnUrlsForImageAssets() != true) {
            val imageDownloader = MediationImageDownloader(object : MediationImageDownloader.DrawableDownloadListener {
                override fun onDownloadSuccess(drawable: Drawable) {
                    // This arrives on the main thread after construction has finished. The
                    // drawable is set on the view only, not on the mapped image.
                    mediaView.setImageDrawable(drawable)
                    setMediaView(mediaView)
                }

                override fun onDownloadFailure() {
                    Log.e("WelveRixAds", "Image download failure from ${nativeImages.last().url}")
                }
            }
            )

            imageDownloader.execute(nativeImages.last().url)
        }
        setExtras(extrasBundle)
    }

    override fun createAdChoice(context: Context, welveRixAd: Ad): ImageView {
        return super.createAdChoice(context, welveRixAd)
    }

    override fun trackViews(adView: View, clickableAssetViews: MutableMap<String, View>?, nonClickableAssetViews: MutableMap<String, View>?) {
        super.trackViews(adView, clickableAssetViews, nonClickableAssetViews)
        if (adView !is ViewGroup) {
            Log.e("WelveRixAds", adView.javaClass.simpleName + " is not a ViewGroup")
            return
        }
        // The AdChoices view is added to the ad view's last child only if that child is a
        // FrameLayout. It is still registered below either way.
        val view = adView.getChildAt(adView.childCount - 1)
        if (view is FrameLayout) {
            view.addView(adChoiceView)
        }
        setupMuteUI()
        setAdChoicesContent(adChoiceView)
    }

    override fun untrackView(view: View?) {
        // After the superclass call, every child of the container holding the AdChoices view is
        // removed, not just that view.
        super.untrackView(view)
        (adChoicesContent?.parent as? ViewGroup)?.removeAllViews()
    }
}
