/*
 * Shows a campaign banner as an image as wide as the display, 16:9 in height, with a title and an
 * ad label. The size is fixed once in init and must be set before adjustImageRule applies it to
 * the background view. Each bind loads the image through Glide with full disk caching and logs a
 * banner impression, whatever the status. It also darkens the image with a multiply filter.
 */
package jp.welverix.cell.index

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import jp.welverix.R
import jp.welverix.model.NoDivider
import jp.welverix.model.content.CampaignBannerContent
import jp.welverix.model.content.Content
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.TabId
import jp.welverix.util.AppLogEventUtils

class CampaignBannerContentViewHolder(val view: View) : RecyclerView.ViewHolder(view),
        IndexViewHolder<Content>,
        NoDivider,
        ImageAdjuster {

    /**
     * Both are fixed in init from the display width and never change after construction.
     */
    override val width: Int
    override val height: Int

    private val imageBackground = view.findViewById<View>(R.id.image_campaign_bg) as ImageView
    private val textBannerTitle = view.findViewById<View>(R.id.text_banner_title) as TextView
    private val textBannerAd = view.findViewById<View>(R.id.text_banner_ad) as TextView

    init {
        val display = (view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val point = Point()
        display.getSize(point)
        width = point.x
        // Divides before multiplying, so the remainder is dropped: a 1080-pixel width gives 67 * 9
        // = 603, not 607.
        height = (width / 16) * 9
        adjustImageRule(view.context)
    }

    /**
     * Replaces the background's layout params with fixed pixel sizes, overriding whatever the
     * layout file gave it.
     */
    override fun adjustImageRule(context: Context) {
        val layoutParams = RelativeLayout.LayoutParams(width, height)
        imageBackground.layoutParams = layoutParams
    }

    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        val campaignContent = content as CampaignBannerContent

        // fitCenter scales the image to fit inside the sized view without cropping.
        val request = Glide.with(context)
                .load(campaignContent.banner.imageInfo.url)
                .fitCenter()
        request.diskCacheStrategy(DiskCacheStrategy.ALL).into(imageBackground)

        textBannerTitle.text = campaignContent.banner.text
        textBannerAd.text = context.resources.getText(R.string.ad_text)

        // Unlike the article holders, this logs on every bind, with no ItemStatus check.
        AppLog.create(context)
                .setCategory(AppLogEventUtils.Category.Campaign)
                .setName("banner_impression")
                .setProperty("text", campaignContent.banner.text)
                .setProperty("tab", t.id)
                .setProperty("url", campaignContent.banner.url)
                .build()

        // Applied only while no filter is set, so a reused view keeps its first filter;
        // multiplying by 180 of 255 darkens each channel to about 70%.
        if (!(imageBackground.colorFilter != null)) {
            imageBackground.setColorFilter(Color.rgb(180, 180, 180), PorterDuff.Mode.MULTIPLY);
        }
    }
}
