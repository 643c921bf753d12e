/*
 * Builds an AdMob banner for an "ad" component. convertView creates the AdView, sizes it as a
 * medium rectangle spanning the parent width, attaches a listener that logs a click when the ad
 * opens, and starts loading. Each call makes a new view and a new request, and tabId, when
 * present, is carried into the log.
 */
package jp.welverix.parser.data

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import jp.welverix.R
import jp.welverix.model.ads.AdPlace
import jp.welverix.model.ads.AdTypes
import jp.welverix.model.logs.AppLog
import jp.welverix.parser.NativeData
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.ScreenUtils
import org.json.JSONObject

@Suppress("PrivatePropertyName")
data class Ad(private val component: JSONObject, val tabId: Int? = null) : NativeData<AdView>() {

    /**
     * Read at construction, so a component without a "format" string makes the constructor throw
     * JSONException.
     */
    private val format = format(component)

    private fun layoutView(context: Context, view: AdView) {
        val adSize = AdSize.MEDIUM_RECTANGLE
        view.adSize = adSize
        view.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        // The medium rectangle's height (250) goes through ScreenUtils.changeDip and becomes the
        // layout height, while the width matches the parent.
        val dp = ScreenUtils.changeDip(context, adSize.height)
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp)
        layoutParams.setMargins(view.left, view.top, view.right, context.resources.getDimensionPixelSize(R.dimen.media_footer_ad_top_margin))
        view.layoutParams = layoutParams
    }

    override fun convertView(context: Context): AdView {
        val view = AdView(context)
        layoutView(context, view)
        // onAdOpened serves as the click signal; the log records category Ad, name click, place
        // NATIVE_BODY and type AdMob.
        view.adListener = object : AdListener() {
            override fun onAdOpened() {
                super.onAdOpened()
                val builder = AppLog.create(context)
                        .setCategory(AppLogEventUtils.Category.Ad)
                        .setName("click")
                        .setAdPlace(AdPlace.NATIVE_BODY)
                        .setAdType(AdTypes.AdMob)
                // The tab property is added only when a tab id was passed in.
                tabId?.let {
                    builder.setProperty("tab", it)
                }
                builder.build()
            }
        }
        // Loading starts as soon as the view is built, before the caller attaches it.
        val adRequest = AdRequest.Builder().build()
        view.loadAd(adRequest)
        return view
    }
}
