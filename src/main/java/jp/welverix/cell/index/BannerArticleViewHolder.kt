/*
 * Shows a BannerFeedContent as a single local drawable resource and logs an article impression for
 * it. The NoDivider marker is attached to the holder.
 */
package jp.welverix.cell.index

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import jp.welverix.R
import jp.welverix.model.NoDivider
import jp.welverix.model.content.BannerFeedContent
import jp.welverix.model.content.Content
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.TabId
import jp.welverix.util.AppLogEventUtils

class BannerArticleViewHolder(val view: View) : RecyclerView.ViewHolder(view),
        IndexViewHolder<Content>,
        NoDivider {

    private val imageBanner = view.findViewById<View>(R.id.image_banner) as ImageView

    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        // Any content that is not a BannerFeedContent throws ClassCastException here.
        val bannerContent = content as BannerFeedContent
        imageBanner.setImageResource(bannerContent.bannerDrawable)

        // Logs only for NORMAL status, and records the banner's url as is, with no follow_up
        // property.
        if (status == ItemStatus.NORMAL) {
            AppLog.create(context)
                    .setCategory(AppLogEventUtils.Category.Article)
                    .setName("impression")
                    .setProperty("position", adapterPosition)
                    .setProperty("text", bannerContent.title)
                    .setProperty("url", bannerContent.url)
                    .setProperty("tab", t.id)
                    .build()
        }
    }
}
