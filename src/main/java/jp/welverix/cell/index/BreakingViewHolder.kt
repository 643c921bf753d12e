/*
 * Binds a CommonContent as a text-only breaking item showing its title, a humanized time since its
 * date and its publisher, then logs an impression when the status is NORMAL.
 */
package jp.welverix.cell.index

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.welverix.R
import jp.welverix.model.content.CommonContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.TabId
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.StringUtils

class BreakingViewHolder(val view: View) : RecyclerView.ViewHolder(view), IndexViewHolder<Content> {

    val textTitle = view.findViewById<View>(R.id.text_title) as TextView
    val textTime = view.findViewById<View>(R.id.text_time) as TextView
    val textPublisher = view.findViewById<View>(R.id.text_publisher) as TextView

    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        val feedContent = content as CommonContent

        textTitle.text = feedContent.title
        // The date's epoch milliseconds go to the humanizing formatter.
        textTime.text = StringUtils.formatHumanizedDiff(feedContent.date.time)
        textPublisher.text = feedContent.publisher

        // Only NORMAL status logs; follow_up is true only for a FeedContent that has at least one
        // follow-up, and false for any other CommonContent.
        if (status == ItemStatus.NORMAL) {
            AppLog.create(context)
                    .setCategory(AppLogEventUtils.Category.Article)
                    .setName("impression")
                    .setProperty("position", adapterPosition)
                    .setProperty("text", feedContent.title)
                    .setProperty("follow_up", (content as? FeedContent)
                            ?.followUpContents
                            ?.isNotEmpty() ?: false)
                    .setProperty("tab", t.id)
                    .build()
        }
    }
}
