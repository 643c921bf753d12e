/*
 * Keeps a small buffer of native mediation ads loaded through the AdLoader. fetchAd starts one
 * request at a time, guarded by status, and UnifiedAdListener turns each load or failure into a
 * call to completeListener. complete then frees status and chains the next request until
 * AD_MAX_SIZE ads are held or RETRY_MAX_COUNT failures have accumulated. getAd hands out the
 * oldest ad and triggers a refill, and reset lets fetching resume after the failure limit.
 */
package jp.welverix.logic.ads

import android.content.Context
import android.os.Bundle
import com.google.ads.mediation.facebook.FacebookAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import jp.welverix.ads.domain.AssetType
import jp.welverix.ads.mediation.MediationAssetMapper
import jp.welverix.ads.mediation.MediationAttribute
import jp.welverix.ads.mediation.MediationCustomEvent
import jp.welverix.helpers.CustomTabsHelper
import jp.welverix.model.ads.AdPlace
import jp.welverix.model.ads.AdTypes
import jp.welverix.model.ads.Attribute
import jp.welverix.model.ads.MediationAdContent
import jp.welverix.model.content.AdContent
import jp.welverix.model.content.ImageSize
import jp.welverix.model.content.WebAppContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.Tab
import jp.welverix.util.AppLogEventUtils
import org.jetbrains.annotations.TestOnly

class MediationAdFetcher(
    private val context: Context,
    val unitId: String,
    val placementId: String,
    attribute: Attribute? = null
) : MediationAdProvider {
    private val AD_MAX_SIZE = 3
    private val RETRY_MAX_COUNT = 3

    /**
     * One specific unit id maps to RELATED and every other id to INFEED; place is used only for
     * click logging.
     */
    private val place = when (unitId) {
        "ca-app-pub-0000000000000000/0000000000" -> AdPlace.RELATED
        else -> AdPlace.INFEED
    }

    /**
     * Read by initAdRequest. It is declared above adRequest so that it is initialised before that
     * initialiser runs.
     */
    private val TIMEOUT_MILLIS = 3000L

    enum class Status {
        Busy, Free;
    }

    /**
     * Busy from the moment a request is sent until complete runs, so at most one load is
     * outstanding.
     */
    internal var status = Status.Free

    /**
     * Success arrives with a non-null ad and errorCode -1, and failure with a null ad and the SDK
     * error code. It must be declared before unifiedAdListener, which captures it at construction.
     * prefetchAds is touched only when the lambda runs.
     */
    private val completeListener: (mediationAd: AdContent?, errorCode: Int) -> Unit =
            { mediationAd, errorCode ->
                if (mediationAd != null) {
                    prefetchAds.add(mediationAd)
                    complete()
                } else {
                    complete(errorCode)
                }
            }

    private val adRequest = initAdRequest(context, attribute)
    private val unifiedAdListener: UnifiedAdListener =
            UnifiedAdListener(context, place, placementId, completeListener)

    /**
     * Builds one AdRequest that every load reuses. It maps the headline, body, call-to-action,
     * image and link keys, and adds the timeout, optional targeting attributes and a Custom Tabs
     * intent when one exists. It also sets native_banner to false for the Facebook adapter.
     */
    private fun initAdRequest(context: Context, attributes: Attribute?): AdRequest =
            MediationAssetMapper.Builder()
                    .apply {
                        setHeadline(MediationAdsManager.KEY_TITLE)
                        setBody(MediationAdsManager.KEY_BODY)
                        setCallToAction(MediationAdsManager.KEY_CALL_TO_ACTION)
                        setAsset(MediationAdsManager.KEY_IMAGE_114, AssetType.IMAGE)
                        setAsset(MediationAdsManager.KEY_URL, AssetType.LINK)
                        setTimeoutMillis(TIMEOUT_MILLIS)
                        attributes?.let { attr ->
                            setAttribute(MediationAttribute.Builder()
                                    .setUUID(attr.uuid)
                                    .setGender(attr.gender)
                                    .setAge(attr.age)
                                    .build())
                        }
                        val intent =
                                CustomTabsHelper.createCustomTabsIntent(
                                        context,
                                        WebAppContent(),
                                        Tab.None.id
                                )
                        if (intent != null) {
                            setChromeCustomTabsBehavior(intent, false)
                        }
                    }
                    .let {
                        AdRequest.Builder()
                                .addCustomEventExtrasBundle(MediationCustomEvent::class.java, it.build())
                                .addNetworkExtrasBundle(FacebookAdapter::class.java, Bundle().apply {
                                    putBoolean("native_banner", false)
                                })
                                .build()
                    }

    /**
     * Builds a new AdLoader per request. One listener object receives both loaded ads and
     * failures, and image assets come back as URLs rather than as downloaded images.
     */
    private fun requestAd() {
        AdLoader.Builder(context, unitId)
                .forUnifiedNativeAd(unifiedAdListener)
                .withAdListener(unifiedAdListener)
                .withNativeAdOptions(
                        NativeAdOptions.Builder()
                                .setReturnUrlsForImageAssets(true)
                                .build()
                )
                .build()
                .loadAd(adRequest)
    }

    private val prefetchAds: MutableList<AdContent> = mutableListOf()

    var retryCount: Int = 0

    /**
     * The default of -1 marks success, so only failures raise retryCount and successes never lower
     * it. Example: three failed loads make retryCount 3, after which no further request starts
     * until reset.
     */
    private fun complete(errorCode: Int = -1) {
        status = Status.Free
        if (errorCode != -1) {
            retryCount++
        }
        if (prefetchAds.size >= AD_MAX_SIZE) {
            return
        }
        if (retryCount >= RETRY_MAX_COUNT) {
            return
        }
        fetchAd()
    }

    /**
     * Does nothing while Busy, with a full buffer, or at the failure limit. Otherwise it marks
     * Busy before requestAd, so later calls return until complete runs.
     */
    override fun fetchAd() {
        if (status == Status.Busy) return
        if (prefetchAds.size >= AD_MAX_SIZE) {
            return
        }
        if (retryCount >= RETRY_MAX_COUNT) {
            return
        }
        status = Status.Busy
        requestAd()
    }

    /**
     * Removes and returns the oldest ad, then refills. With 3 ads held, taking one leaves 2 and
     * starts a load. An empty buffer returns null but still starts a load.
     */
    override fun getAd(): AdContent? {
        val ad = prefetchAds.firstOrNull()
        if (ad != null) {
            prefetchAds.removeAt(0)
            fetchAd()
            return ad
        }
        fetchAd()
        return null
    }

    /**
     * Clears only the failure count; buffered ads and status are kept.
     */
    override fun reset() {
        retryCount = 0
    }

    @TestOnly
    internal fun changeStatus(status: Status) {
        this.status = status
    }

    @TestOnly
    internal fun putAds(ads: List<AdContent>) {
        ads.forEach { prefetchAds.add(it) }
    }

    /**
     * Bridges AdLoader callbacks to the fetcher's lambda and logs clicks; it holds no buffer state
     * itself.
     */
    class UnifiedAdListener(
        private val context: Context,
        private val place: AdPlace,
        val placementId: String,
        private val listener: (mediationAd: AdContent?, errorCode: Int) -> Unit
    ) :
            AdListener(),
            UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

        override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
            listener(createMediationAd(unifiedNativeAd), -1)
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            listener(null, errorCode)
        }

        /**
         * Logs an Ad-category click event with placement_id and place each time the ad is opened.
         */
        override fun onAdOpened() {
            super.onAdOpened()

            val builder = AppLog.create(context)
                    .setCategory(AppLogEventUtils.Category.Ad)
                    .setName("click")
            builder.setProperty("placement_id", placementId)
            builder.setAdPlace(place)
                    .build()
        }

        private fun createMediationAd(unifiedNativeAd: UnifiedNativeAd) =
                MediationAdContent(
                        unifiedNativeAd,
                        placementId,
                        unifiedNativeAd.callToAction,
                        getAdType(unifiedNativeAd)
                )
                        .apply {
                            title = unifiedNativeAd.headline ?: ""
                            description = unifiedNativeAd.body ?: ""
                            thumbnailUrl = getImageUrl(unifiedNativeAd)
                            imageSize = getImageSize(unifiedNativeAd)
                        }

        /**
         * Falls back to AdMob when getFromExtras returns null, which happens only when the ad has
         * no extras bundle.
         */
        private fun getAdType(ad: UnifiedNativeAd): AdTypes =
                getFromExtras(ad)
                        .takeIf { it != null } ?: AdTypes.AdMob

        /**
         * Video content takes precedence: a video ad is Large, an icon without video is Square,
         * and anything else is Large.
         */
        private fun getImageSize(ad: UnifiedNativeAd) =
                when {
                    ad.videoController.hasVideoContent() -> ImageSize.Large
                    ad.icon?.uri?.toString() != null -> ImageSize.Square
                    else -> ImageSize.Large
                }

        /**
         * Prefers the icon URI, then the first image URI, then an empty string.
         */
        private fun getImageUrl(ad: UnifiedNativeAd): String {
            ad.icon?.uri?.toString()?.let { return it }

            return ad.images.getOrNull(0)?.uri?.toString() ?: ""
        }

        /**
         * Empty extras give AdMob, a char sequence under "id" gives Facebook, and any other
         * non-empty bundle gives Xwire.
         */
        private fun getFromExtras(ad: UnifiedNativeAd): AdTypes? {
            val bundle = ad.extras ?: return null

            if (bundle.isEmpty) {
                return AdTypes.AdMob
            }

            val fan = bundle.getCharSequence("id") != null
            if (fan) {
                return AdTypes.Facebook
            }

            val valueExist = AssetType.values()
                    .any { bundle.keySet().toList().contains(it.type) }

            if (valueExist) {
                return AdTypes.Xwire
            }

            return AdTypes.Xwire
        }
    }
}
