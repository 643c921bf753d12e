/*
 * Hands out ads from a shared list of mediation providers and falls back to one optional fast-ad
 * provider. initializeMediationAd fills the list once with three fetchers. ad() reads index 0 or 1
 * of the list, and mediationAdForRelatedFeed reads the last entry. init empties both the list and
 * the fast provider, which lets the next initializeMediationAd build the list again.
 * sendImpression writes an impression log only when the ad's tab is the selected tab or no tab is
 * selected.
 */
package jp.welverix.logic.ads

import android.content.Context

import jp.welverix.R
import jp.welverix.logic.TabPositionManager
import jp.welverix.model.ads.AdPlace
import jp.welverix.model.ads.Attribute
import jp.welverix.model.ads.FastAdContent
import jp.welverix.model.content.AdContent
import jp.welverix.model.content.BlankAdContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.Tab
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Configs
import jp.welverix.util.L

object MediationAdsManager {
    /**
     * A new placeholder each call: callers set its date before inserting it.
     */
    fun getBlankAd(): BlankAdContent = BlankAdContent()

    val KEY_IMAGE_320x100 = "image_320x100"

    val KEY_IMAGE_114 = "image_114x114"

    val KEY_BODY = "text_description"

    val KEY_URL = "link_url"

    val KEY_TITLE = "title"

    val KEY_CALL_TO_ACTION = "cta"

    private val mediationAdProviders = mutableListOf<MediationAdProvider>()

    private var fastAdProvider: FastAdProvider? = null

    /**
     * Tries the chosen mediation provider first, then the fast-ad queue. For example, if
     * AdPositions.values[1] is 5, positions 0 to 4 use index 0, while 5 or -1 use index 1.
     */
    fun ad(position: Int): AdContent? {
        // Positions outside the configured range use the second provider, others the first
        val mediationAdProvider = if (position < 0 || Configs.ListOf.AdPositions.values[1] <= position) {
            mediationAdProviders.getOrNull(1)
        } else {
            mediationAdProviders.firstOrNull()
        }
        // If the list has no provider at that index, or the provider has no ad ready, control
        // falls through to the fast-ad source.
        mediationAdProvider?.let {
            val ad = it.getAd()
            if (ad != null) {
                return ad
            }
        }
        fastAdProvider?.let {
            val ad = it.nextAd()
            if (ad != null) {
                return ad
            }
        }
        // When both sources are empty, starts a fast-ad fetch so a later call may find ads; this
        // call still returns null. With XwireFastAdProvider, a nextAd that returns null also drops
        // the queue, so this fetch can start a new request.
        fastAdProvider?.fetch()
        return null
    }

    /**
     * Once this clears the list, the isNotEmpty guard in initializeMediationAd no longer blocks it
     * from adding fetchers again.
     */
    internal fun init(context: Context) {
        mediationAdProviders.clear()
        fastAdProvider = null
    }

    private fun fetchAd() {
        mediationAdProviders.forEach { it.fetchAd() }
    }

    fun fetchFastAd() {
        fastAdProvider?.fetch()
    }

    fun sendImpression(
            context: Context,
            adContent: AdContent,
            adPlace: AdPlace,
            tabId: Int,
            position: Int?
    ) {
        val selectedTabId = TabPositionManager.selectedTabsId
        // With no tab selected, the impression is logged with a debug line. When the ad's own tab
        // is selected, it is logged silently. For any other tab the method returns early and
        // nothing is recorded.
        when (selectedTabId) {
            Tab.None.id -> L.d(
                    "send tabId: $tabId, selectedTabId: $selectedTabId, position: $position")
            tabId -> Unit
            else -> {
                L.d("MediationAdsManager sendImpression this ad is not visible. tabId: $tabId, selectedTabId: $selectedTabId, position: $position")
                return
            }
        }
        // The position property is set only when it is non-null, and a null description is stored
        // as an empty string.
        AppLog.create(context)
                .setCategory(AppLogEventUtils.Category.Ad)
                .setName("impression")
                .apply { position?.let { setProperty("position", it) } }
                .setProperty("text", adContent.title)
                .setProperty("tab", tabId)
                .setProperty("placement_id", adContent.placementId)
                .setProperty("description", adContent.description ?: "")
                .setProperty("image_url", adContent.thumbnailUrl)
                .setAdPlace(adPlace)
                .setAdType(adContent.adType)
                .build()

        // Fast ads also report the impression through their own ad object, in addition to the app
        // log.
        if (adContent is FastAdContent) {
            adContent.ad.sendImpression()
        }
    }

    fun mediationAdForRelatedFeed(): AdContent? {
        // Right after initializeMediationAd, the last entry is the third fetcher, which is built
        // with the related placement ID.
        mediationAdProviders.lastOrNull()?.getAd()?.let { return it }
        return null
    }

    fun fetchMediationAd() {
        fetchAd()
    }

    fun initializeMediationAd(context: Context, attribute: Attribute) {
        // Only the first call adds fetchers. Later calls keep the existing ones and ignore the new
        // attribute.
        if (mediationAdProviders.isNotEmpty()) {
            return
        }
        // The order of the adds matters: ad() uses indexes 0 and 1, and mediationAdForRelatedFeed
        // uses the last entry.
        mediationAdProviders.add(
                MediationAdFetcher(
                        context,
                        "ca-app-pub-0000000000000000/0000000001",
                        context.getString(R.string.ad_placement_id_other),
                        attribute))
        mediationAdProviders.add(
                MediationAdFetcher(
                        context,
                        "ca-app-pub-0000000000000000/0000000002",
                        context.getString(R.string.ad_placement_id_other),
                        attribute))
        mediationAdProviders.add(
                MediationAdFetcher(
                        context,
                        "ca-app-pub-0000000000000000/0000000003",
                        context.getString(R.string.ad_placement_id_related),
                        attribute))
    }

    /**
     * Appends after any existing providers, so the new provider becomes the entry that
     * mediationAdForRelatedFeed reads.
     */
    internal fun addMediationAdProvider(mediationAdProvider: MediationAdProvider) {
        mediationAdProviders.add(mediationAdProvider)
    }

    fun initializeFastAd(fastAdProvider: FastAdProvider) {
        registerFastAdProvider(fastAdProvider)
    }

    /**
     * Replaces any earlier fast provider, and ad() and fetchFastAd use only the newest one.
     */
    fun registerFastAdProvider(fastAdProvider: FastAdProvider) {
        this.fastAdProvider = fastAdProvider
    }

    fun reset() {
        mediationAdProviders.forEach { it.reset() }
    }
}
