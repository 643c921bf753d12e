/*
 * Binds a feed item that links to a video into an index cell. It takes the video id from the
 * item's URL, builds a thumbnail URL from that id, and passes the URL to the shared setCommonData
 * step before it fills the heading, user and location labels. Binding an item with normal status
 * also records an impression log. The videoId field is shared between setData and getThumbnailUrl,
 * so setData must assign it before asking for the thumbnail.
 */
package jp.welverix.cell.index

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import jp.welverix.R
import jp.welverix.model.CellViewType
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.Tab
import jp.welverix.model.tabs.TabId
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.AreaUtils
import jp.welverix.util.Const

class YoutubeViewHolder(
        cellType: CellType = CellType.NORMAL,
        val view: View,
        onAdjust: ((CellViewType, Int) -> Unit)?) : ImageAdjustCellViewHolder(cellType, view, onAdjust), IndexViewHolder<Content> {
    /**
     * Null when the URL has no "v" parameter; reassigned on every setData call, so a recycled cell
     * never keeps the previous item's id.
     */
    var videoId: String? = null

    val textHeading: TextView = view.findViewById(R.id.text_heading)!!
    val textUser: TextView = view.findViewById(R.id.text_publisher)!!
    val textLocationInfo: TextView = view.findViewById(R.id.text_location_info)!!
    val imagePlay: ImageView = view.findViewById(R.id.image_play)!!

    init {
        // Only cell types other than NORMAL adjust their image rule at construction.
        if (cellType != CellType.NORMAL) adjustImageRule(view.context)
    }

    private fun getThumbnailUrl(): String {
        // A null or empty id gives an empty string instead of a formatted URL, and setData reads
        // that as "no thumbnail".
        return if (TextUtils.isEmpty(videoId)) "" else view.context.getString(R.string.youtube_thumbnail_url, videoId)
    }

    override fun changeComponentColors(context: Context, content: Content, position: Int, indexCellColors: IndexCellColors) {
        textTitle.setTextColor(context.getColor(indexCellColors.title))
        textUser.setTextColor(context.getColor(indexCellColors.publisher))
        textHeading.setTextColor(context.getColor(indexCellColors.heading))
        textSeparate.setTextColor(context.getColor(indexCellColors.separate))
    }

    override fun <T : TabId> setData(context: Context, content: Content, id: T, status: ItemStatus) {
        // Any Content that is not a FeedContent throws ClassCastException here, so this holder
        // must only be bound to feed items.
        val feedContent = content as FeedContent
        // The video id is carried in the "v" query parameter of the video URL
        videoId = feedContent.url.run { Uri.parse(this).getQueryParameter("v") }
        val imageUrl = getThumbnailUrl()
        // The play icon shows only when a thumbnail URL exists; for example, a URL without "v"
        // hides it.
        if (imageUrl.isBlank()) imagePlay.visibility = View.GONE else imagePlay.visibility = View.VISIBLE
        setCommonData(context, content, imageUrl, id)
        textHeading.text = feedContent.publisher
        // The user label is the '@' prefix followed by tweetUser, with the icn_common_tw drawable
        // on its right.
        textUser.text = StringBuilder().append('@').append(feedContent.tweetUser).toString()
        textUser.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_common_tw, 0)

        // Impressions are logged only for ItemStatus.NORMAL, and the position is read at bind
        // time.
        if (status == ItemStatus.NORMAL) {
            AppLog.create(context)
                    .setCategory(AppLogEventUtils.Category.Article)
                    .setName("impression")
                    .setProperty("position", adapterPosition)
                    .setProperty("text", feedContent.title)
                    .setProperty("follow_up", feedContent.followUpContents.isNotEmpty())
                    .setProperty("tab", id.id)
                    .setProperty("url", feedContent.url)
                    .build()
        }
        if (id.id == Tab.Area.id) {
            // INVISIBLE keeps the label's space, so the cell layout does not shift between tabs.
            textLocationInfo.visibility = View.INVISIBLE
        } else {
            // Falls back to the Tokyo code when no area is stored. The label shows only if the
            // item's areas include that code, so an item tagged only for other areas keeps it
            // hidden.
            val currentAreaCode = AreaUtils.currentArea(context, Const.AREA_CODE_TOKYO)
            if (feedContent.areas.contains(currentAreaCode)) {
                textLocationInfo.visibility = View.VISIBLE
                textLocationInfo.text = AreaUtils.getPrefecture(currentAreaCode).name
            } else {
                textLocationInfo.visibility = View.INVISIBLE
            }
        }
    }
}
