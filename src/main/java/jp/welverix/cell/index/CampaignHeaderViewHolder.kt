/*
 * Binds the header card of a campaign block for one news tab. It loads the tab's icon and
 * background images, fills in the name and description, and shows a follow toggle. Each bind draws
 * the toggle from the tab's autoDisplay flag. It then sets a click listener that goes through
 * changeFollowStatus. When that call finishes, its callback updates the push subscription and
 * redraws the toggle. The callback also marks the hosting Activity's result and logs a follow
 * event.
 */
package jp.welverix.cell.index

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import jp.welverix.R
import jp.welverix.cell.setting.FollowClickListener
import jp.welverix.logic.topics.NewsTabPushSubscribeManager
import jp.welverix.model.NoDivider
import jp.welverix.model.content.Content
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.TabId
import jp.welverix.util.AppLogEventUtils

/**
 * NoDivider is implemented with no members here, so it only marks this holder by type.
 */
class CampaignHeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view), IndexViewHolder<Content>, FollowClickListener, NoDivider {
    private val imageBackground: ImageView = view.findViewById(R.id.image_header_bg)!!
    private val imageMediaLogo: ImageView = view.findViewById(R.id.image_media_logo)!!
    private val textMediaTitle: TextView = view.findViewById(R.id.text_media_title)!!
    private val textMediaDescription: TextView = view.findViewById(R.id.text_media_description)!!
    private val textFollow: TextView = view.findViewById(R.id.text_media_follow)!!
    private val imageFollow: ImageView = view.findViewById(R.id.image_media_follow)!!

    /**
     * The tab must be a NewsTab, or the cast throws. The content argument is never read.
     */
    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        t as NewsTab

        // One dimension serves as the corner radius for both the logo and the background images.
        val imageSize = context.resources.getDimensionPixelSize(R.dimen.index_image_round)
        Glide.with(context)
            .load(t.icon.url)
            .transform(CenterCrop(), RoundedCorners(imageSize))
            .transition(DrawableTransitionOptions.withCrossFade())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imageMediaLogo)

        textMediaTitle.text = t.fullName
        textMediaDescription.text = t.description

        // Background image is scaled to fit the center, with scale-only transformation flagged
        val background = Glide.with(context)
            .load(t.bg.url)
            .transform(CenterCrop(), RoundedCorners(imageSize))
            .fitCenter()
        background
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imageBackground)

        // The toggle is drawn before the listener is set, so it shows the current state even if
        // never clicked.
        updateFollow(context, t, textFollow, imageFollow)
        // setOnClickListener replaces the previous listener, so after rebinding the lambda
        // captures only the newest tab. Only the text view is clickable; imageFollow gets no
        // listener here.
        textFollow.setOnClickListener {
            changeFollowStatus(context, t) {
                updateCampaignFollow(context, t, textFollow, imageFollow)
                // The event records t.autoDisplay as it reads when the callback runs.
                AppLog.create(context)
                    .setCategory(AppLogEventUtils.Category.Media)
                    .setName("follow")
                    .setProperty("placement", "feed")
                    .setProperty("tab", t.id)
                    .setProperty("auto_display", t.autoDisplay)
                    .build()
            }
        }
    }

    /**
     * The subscription call receives the negation of the tab's autoDisplay. The views are then
     * redrawn from the same flag. Finally RESULT_OK is set when the context is an Activity; for
     * other contexts, that step is skipped.
     */
    internal fun updateCampaignFollow(context: Context, newsTab: NewsTab, textView: TextView, imageView: ImageView) {
        val newsTabPushSubscribeManager = NewsTabPushSubscribeManager(context)
        newsTabPushSubscribeManager.ensureFollowSubscribe(newsTab, !newsTab.autoDisplay)
        updateFollow(context, newsTab, textView, imageView)
        (context as? Activity)?.setResult(Activity.RESULT_OK)
    }

    /**
     * The two branches cover both values of autoDisplay. When true, it shows white text, the
     * unfollow shape, string and icon. When false, it shows black text and the follow versions.
     * Both strings are formatted with the tab's shortName.
     */
    private fun updateFollow(context: Context, newsTab: NewsTab, textView: TextView, imageView: ImageView) {
        if (newsTab.autoDisplay) {
            textView.setTextColor(context.getColor(R.color.white))
            textView.setBackgroundResource(R.drawable.shape_campaign_to_unfollow)
            textView.text = context.getString(R.string.media_to_unfollow_text, newsTab.shortName)
            imageView.setImageResource(R.drawable.icn_btn_campaign_unfollow)
        } else if (!newsTab.autoDisplay)  {
            textView.setTextColor(context.getColor(R.color.black))
            textView.setBackgroundResource(R.drawable.shape_campaign_to_follow)
            textView.text = context.getString(R.string.media_to_follow_text, newsTab.shortName)
            imageView.setImageResource(R.drawable.icn_btn_campaign_follow)
        }
    }
}
