/*
 * Translates a mediation extras Bundle into asset lookup keys and settings, then resolves those
 * keys against an Ad's original asset map. Builder writes the Bundle: role keys for headline, body
 * and call to action go into a nested text bundle, and every asset key is stored at top level with
 * its AssetType. The init block reads that same layout back. Getters take the Ad on each call,
 * while timeout, attributes and Custom Tabs bundles are read once at construction.
 */
package jp.welverix.ads.mediation

import android.os.Bundle

import androidx.browser.customtabs.CustomTabsIntent

import jp.welverix.ads.domain.Ad
import jp.welverix.ads.domain.AdAsset
import jp.welverix.ads.domain.AdImage
import jp.welverix.ads.domain.AdLink
import jp.welverix.ads.domain.AdText
import jp.welverix.ads.domain.AssetType

class MediationAssetMapper(bundle: Bundle) {

    /**
     * Maps an asset key in the ad's asset map to its declared type. Only top-level entries whose
     * value is an AssetType end up here.
     */
    private val assetMap: Map<String, AssetType>
    
    /**
     * The three role fields hold asset key names, not the text itself. Each is null when the text
     * bundle or that role is absent.
     */
    private val body: String?
    
    private val callToAction: String?
    
    private val headline: String?
    
    private val chromeCustomTabsBundle: Bundle?
    
    private val animationBundle: Bundle?

    val attributes: MediationAttribute?
    
    val timeoutMillis: Long
    
    /**
     * Returns null when no body key was set or the ad has no asset under that key. A present asset
     * under that key must be an AdText for the cast.
     */
    fun getBody(welveRixAd: Ad): AdText?
            = body?.let { welveRixAd.originalData.assetMap[it] as AdText? }
    
    fun getCallToAction(welveRixAd: Ad): AdText?
            = callToAction?.let { welveRixAd.originalData.assetMap[it] as AdText? }
    
    /**
     * Holds the extras bundle and the start-animation bundle stored by
     * setChromeCustomTabsBehavior, either of which may be null. The banner click handler
     * destructures this pair.
     */
    val customTabsBehavior: Pair<Bundle?, Bundle?>
        get() = Pair(chromeCustomTabsBundle, animationBundle)
    
    fun getHeadline(welveRixAd: Ad): AdText?
            = headline?.let { welveRixAd.originalData.assetMap[it] as AdText? }
    
    /**
     * The role setters also register their keys as TEXT, so the result includes the headline, body
     * and call-to-action assets alongside the rest. Keys the ad has no asset for are dropped.
     */
    fun getOtherAssets(welveRixAd: Ad): MutableList<AdAsset> 
            = assetMap
        .map { entry ->
            when (entry.value) {
                AssetType.TEXT -> welveRixAd.originalData.assetMap[entry.key] as AdText?
                AssetType.IMAGE -> welveRixAd.originalData.assetMap[entry.key] as AdImage?
                AssetType.LINK -> welveRixAd.originalData.assetMap[entry.key] as AdLink?
                else -> null
            }
        }
        .filter {
            it != null 
        }
        .map { 
            it as AdAsset 
        }
        .toMutableList()
    
    init {
        headline = bundle.getBundle(BUNDLE_TEXT)?.getString(HEADLINE)
        
        body = bundle.getBundle(BUNDLE_TEXT)?.getString(BODY)

        callToAction = bundle.getBundle(BUNDLE_TEXT)?.getString(CALL_TO_ACTION)
        
        // Example: keys title→TEXT, logo→IMAGE and KEY_BUNDLE_TEXT→(bundle) give {title=TEXT,
        // logo=IMAGE}. The attributes entry is not in the reserved list, but the AssetType check
        // drops it, as it does any other non-AssetType value.
        assetMap = bundle.keySet()
                .filterNot { key ->
                    listOf(
                          BUNDLE_ANIMATION
                        , BUNDLE_CCT
                        , BUNDLE_TIMEOUT_MILLIS
                        , BUNDLE_TEXT
                    )
                    .contains(key) 
                }
                .map {
                    key -> 
                    bundle.getSerializable(key)?.let {
                        if (it is AssetType) {
                             Pair(key, it)
                        } else {
                            null
                        }                        
                    }
                }
                .filterNotNull()
                .toMap()
        
        chromeCustomTabsBundle = bundle.getBundle(
                MediationAssetMapper.BUNDLE_CCT)
        
        animationBundle = bundle.getBundle(
                MediationAssetMapper.BUNDLE_ANIMATION)
        
        // Falls back to 10000 ms when the builder never called setTimeoutMillis.
        timeoutMillis = bundle.getLong(MediationAssetMapper.BUNDLE_TIMEOUT_MILLIS, 10000L)
        
        attributes = bundle.getSerializable(BUNDLE_ATTRIBUTES) as? MediationAttribute
    }

    /**
     * Produces the Bundle that the constructor parses. Setters mutate the builder's internal
     * bundles and return the same builder.
     */
    class Builder {

        private val bundle: Bundle = Bundle()

        private val textBundle: Bundle = Bundle()

        fun build(): Bundle {
            // The text bundle is attached only when a role was set, so the constructor's role
            // fields stay null otherwise. build returns the builder's own bundle, so setter calls
            // made after build still modify it.
            if (!textBundle.isEmpty) {
                bundle.putBundle(MediationAssetMapper.BUNDLE_TEXT, textBundle)
            }
            return bundle
        }

        fun setAsset(keyName: String, type: AssetType): Builder {
            bundle.putSerializable(keyName, type)
            return this
        }

        fun setAttribute(attribute: MediationAttribute): Builder {
            bundle.putSerializable(MediationAssetMapper.BUNDLE_ATTRIBUTES, attribute)
            return this
        }

        fun setBody(keyName: String): Builder {
            textBundle.putString(MediationAssetMapper.BODY, keyName)
            // Registering the key as TEXT as well makes it appear in getOtherAssets.
            setAsset(keyName, AssetType.TEXT)
            return this
        }

        fun setCallToAction(keyName: String): Builder {
            textBundle.putString(MediationAssetMapper.CALL_TO_ACTION, keyName)
            setAsset(keyName, AssetType.TEXT)
            return this
        }

        fun setChromeCustomTabsBehavior(
                customTabsIntent: CustomTabsIntent,
                enableUrlBarHiding: Boolean = true,
                ): Builder {
            // The URL-bar-hiding extra is added to the caller's intent before its extras are
            // copied, so it ends up in the CCT bundle. The passed intent itself is modified.
            customTabsIntent.intent.putExtra(
                    "android.support.customtabs.extra.ENABLE_URLBAR_HIDING",
                    enableUrlBarHiding)
            bundle.putBundle(
                    MediationAssetMapper.BUNDLE_CCT,
                    customTabsIntent.intent.extras)
            bundle.putBundle(
                    MediationAssetMapper.BUNDLE_ANIMATION,
                    customTabsIntent.startAnimationBundle)
            return this
        }

        fun setHeadline(keyName: String): Builder {
            textBundle.putString(MediationAssetMapper.HEADLINE, keyName)
            setAsset(keyName, AssetType.TEXT)
            return this
        }

        fun setTimeoutMillis(timeoutMillis: Long): Builder {
            bundle.putLong(MediationAssetMapper.BUNDLE_TIMEOUT_MILLIS, timeoutMillis)
            return this
        }
    }

    /**
     * Reserved top-level keys. An asset key equal to one of these is excluded from assetMap.
     */
    companion object {

        const val BODY = "KEY_BODY"

        const val BUNDLE_ANIMATION = "KEY_BUNDLE_ANIMATION"

        const val BUNDLE_ATTRIBUTES = "KEY_BUNDLE_ATTRIBUTES"

        const val BUNDLE_CCT = "KEY_BUNDLE_CCT"

        const val BUNDLE_TEXT = "KEY_BUNDLE_TEXT"
        
        const val BUNDLE_TIMEOUT_MILLIS = "KEY_BUNDLE_TIMEOUT_MILLIS"

        const val CALL_TO_ACTION = "KEY_CALL_TO_ACTION"

        const val HEADLINE = "KEY_HEADLINE"
    }

}
