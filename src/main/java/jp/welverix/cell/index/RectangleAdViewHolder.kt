/*
 * Shows a medium rectangle ad in a list cell on the Lifeline or Train tab. The AdView is sized and
 * attached once. After that, every bind reloads it with one shared request, installs a click
 * listener for the tab's placement and logs an impression right away.
 */
package jp.welverix.cell.index

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import jp.welverix.R
import jp.welverix.model.NoDivider
import jp.welverix.model.ads.AdPlace
import jp.welverix.model.ads.AdTypes
import jp.welverix.model.content.Content
import jp.welverix.model.content.RectangleAdContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.Tab
import jp.welverix.model.tabs.TabId
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.ScreenUtils

class RectangleAdViewHolder(val view: View)
    : RecyclerView.ViewHolder(view), IndexViewHolder<Content>, NoDivider {

    private val layoutParent = view.findViewById<RelativeLayout>(R.id.parent_ad_frame)!!
    private val adView = AdView(itemView.context)

    /**
     * Built once per holder and reused for every load.
     */
    private val request = AdRequest.Builder().build()

    private fun setupAdViewIfNeeded(context: Context, placementId: String) {
        if (adView.parent != null) {
            return
        }

        // The size is fixed here, and only the unit ID comes from the content.
        val size = AdSize.MEDIUM_RECTANGLE
        adView.adSize = size
        adView.adUnitId = placementId

        val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)

        val resources = context.resources
        val adHeight = ScreenUtils.changeDip(context, size.height)
        // The minimum height is the ad height plus the same top and bottom margins given to the
        // AdView below, so the frame keeps its space before an ad arrives. For example, an ad
        // height of 500 px with margins of 32 and 16 px gives 548 px.
        layoutParent.minimumHeight = adHeight + resources
                .getDimensionPixelSize(R.dimen.large_margin) + resources
                .getDimensionPixelSize(R.dimen.media_follow_margin)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        params.setMargins(0, resources
                .getDimensionPixelSize(R.dimen.large_margin), 0, resources
                .getDimensionPixelSize(R.dimen.media_follow_margin))
        layoutParent.addView(adView, params)
    }
    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        setupAdViewIfNeeded(context, (content as RectangleAdContent).placementId)
        adView.loadAd(request)

        // Only the Lifeline and Train tab ids map to a placement. Any other tab throws
        // NoWhenBranchMatchedException, after loadAd has already been called.
        val adPlace = when (t.id) {
            Tab.Lifeline.id -> AdPlace.LIFELINE
            Tab.Train.id -> AdPlace.TRAIN
            else -> throw NoWhenBranchMatchedException()
        }.also {
            // The listener is replaced on each bind and logs the click with the placement and tab
            // from the latest bind.
            adView.adListener = object : AdListener() {
                override fun onAdOpened() {
                    super.onAdOpened()
                    AppLog.create(view.context)
                            .setCategory(AppLogEventUtils.Category.Ad).setName("click")
                            .setAdPlace(it)
                            .setAdType(AdTypes.AdMob)
                            .setProperty("text", "")
                            .setProperty("tab", t.id)
                            .setProperty("description", "")
                            .setProperty("image_url", "")
                            .build()
                }
            }
        }

        // The impression is logged on every bind, whether or not an ad has loaded, and it includes
        // the adapter position.
        AppLog.create(context)
                .setName("impression")
                .setProperty("position", adapterPosition)
                .setCategory(AppLogEventUtils.Category.Ad).setAdPlace(adPlace)
                .setAdType(AdTypes.AdMob)
                .setProperty("text", "")
                .setProperty("tab", t.id)
                .setProperty("description", "")
                .setProperty("image_url", "")
                .build()
    }
}
