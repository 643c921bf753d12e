/*
 * Builds AdMob ad requests whose custom-event extras configure MediationBannerCustomEvent. Each
 * extras bundle maps the 320x100 image and link keys from MediationAdsManager to asset types and
 * sets a 3000 ms timeout. It also carries the user attribute and, when one can be built, a Chrome
 * Custom Tabs intent. The attribute is read from preferences once, when the fetcher is
 * constructed, so later preference changes reach only new instances. The bundle itself is rebuilt
 * on every createAdRequest call.
 */
package jp.welverix.logic.ads

import android.content.Context
import android.os.Bundle

import com.google.android.gms.ads.AdRequest

import jp.welverix.ads.domain.Age
import jp.welverix.ads.domain.AssetType
import jp.welverix.ads.domain.Gender
import jp.welverix.ads.mediation.MediationAssetMapper
import jp.welverix.ads.mediation.MediationAttribute
import jp.welverix.ads.mediation.MediationBannerCustomEvent
import jp.welverix.helpers.CustomTabsHelper
import jp.welverix.model.ads.Attribute
import jp.welverix.model.content.WebAppContent
import jp.welverix.model.tabs.Tab
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils

class MediationBannerAdFetcher(private val context: Context) {
    private val TIMEOUT_MILLIS = 3000L
    /**
     * Computed during construction from the constructor's context and reused by every bundle this
     * instance builds.
     */
    private val attribute: Attribute = createAttribute(context)

    /**
     * Each call produces a new request with a freshly built extras bundle.
     */
    fun createAdRequest(): AdRequest {
        return AdRequest.Builder()
                .addCustomEventExtrasBundle(
                        MediationBannerCustomEvent::class.java,
                        createMediationBundle(context)
                )
                .build()
    }

    private fun createAttribute(context: Context): Attribute {
        val adId = PreferenceUtils.loadString(context, Const.StringKeys.AD_ID)
        val gender = PreferenceUtils.loadString(context, Const.StringKeys.GENDER)
        val age = PreferenceUtils.loadString(context, Const.StringKeys.AGE)
        // An empty stored gender or age becomes null. A non-empty value must exactly match an enum
        // constant name, or valueOf throws IllegalArgumentException.
        return Attribute(
                adId,
                if (gender != "") Gender.valueOf(gender) else null,
                if (age != "") Age.valueOf(age) else null
        )
    }

    private fun createMediationBundle(context: Context): Bundle {
        return MediationAssetMapper.Builder()
                .setAsset(MediationAdsManager.KEY_IMAGE_320x100, AssetType.IMAGE)
                .setAsset(MediationAdsManager.KEY_URL, AssetType.LINK)
                .setTimeoutMillis(TIMEOUT_MILLIS)
                .apply {
                    setAttribute(
                            MediationAttribute.Builder()
                                    .setUUID(attribute.uuid)
                                    .setGender(attribute.gender)
                                    .setAge(attribute.age)
                                    .build()
                    )
                    // When the helper returns null, the custom-tabs behavior is simply not set and
                    // the bundle is built without it.
                    CustomTabsHelper.createCustomTabsIntent(
                            context,
                            WebAppContent(),
                            Tab.None.id
                    )
                            ?.also { setChromeCustomTabsBehavior(it, false) }
                }
                .build()
    }
}
