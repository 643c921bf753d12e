/*
 * Supplies ViewPager pages from a list of CampaignContent. updateItems replaces the list, and
 * since getItemPosition returns POSITION_NONE, each notifyDataSetChanged makes the pager destroy
 * and re-create every page. instantiateItem inflates a page and wraps it in a holder that binds
 * the title, the media name and two Glide images. The page's view is returned as its key, which
 * isViewFromObject compares by equality. Clicks on the page, the media icon or the media name all
 * call the constructor's listener with the item, a CampaignClick kind and the page position.
 */
package jp.welverix.adapter.feed

import android.graphics.Outline
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import jp.welverix.R
import jp.welverix.cell.index.CampaignClick
import jp.welverix.model.content.CampaignContent

class CampaignPagerAdapter(
    private val listener: (CampaignContent, CampaignClick, Int) -> Unit,
) : PagerAdapter() {
    /**
     * The adapter owns this list; updateItems copies into it, so later changes to the caller's
     * list don't reach the pager.
     */
    private val items: ArrayList<CampaignContent> = arrayListOf()

    override fun getCount(): Int {
        return items.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        // Passing the container supplies layout params, while false leaves attaching to the
        // addView call below.
        val view = inflater.inflate(R.layout.list_item_campaign_content, container, false)
        val data = items[position]

        val holder = CampaignContentViewHolder(view, listener, position)

        container.addView(holder.view)
        holder.setData(data)

        // Returning the view as the key lets destroyItem cast obj back to View and remove it.
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    fun updateItems(items: List<CampaignContent>) {
        this.items.clear()

        items.forEach {
            this.items.add(it)
        }

        notifyDataSetChanged()
    }

    /**
     * Returns null at or past the end instead of throwing; a negative position still throws from
     * the list.
     */
    fun getItem(position: Int): CampaignContent? {
        if (count <= position) return null

        return items[position]
    }

    class CampaignContentViewHolder(
        val view: View,
        val listener: (CampaignContent, CampaignClick, Int) -> Unit,
        val position: Int,
    ) {
        val textTitle: TextView = view.findViewById(R.id.text_title)!!
        val mediaThumbnail: ImageView = view.findViewById(R.id.media_thumbnail)!!
        val imageMedia = view.findViewById<ImageView>(R.id.image_campaign_media)!!
        val textMedia = view.findViewById<TextView>(R.id.text_campaign_media_name)!!

        init {
            val context = view.context
            val radius = context.resources.getDimension(R.dimen.index_image_round)

            // Extending the outline below the view rounds only the top corners
            mediaThumbnail.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    val width = view.width
                    // Example: a 300×200 thumbnail with radius 12 gets the rect (0, 0, 300, 212),
                    // whose bottom corners lie outside the view and so don't show.
                    val height = view.height + radius
                    outline.setRoundRect(0, 0, width, height.toInt(), radius)
                }
            }
            // Without this the outline would only shape shadows; with it the drawing is clipped to
            // the outline.
            mediaThumbnail.clipToOutline = true
        }

        fun setData(item: CampaignContent) {
            textTitle.text = item.title
            textMedia.text = item.mediaName
            // RoundedCorners takes whole pixels, so the same dimen is read as an int here, while
            // the outline uses it as a float.
            val cornerRadius =
                view.context.resources.getDimensionPixelSize(R.dimen.index_image_round)
            // The icon is center-cropped and rounded on all corners in the bitmap itself, while
            // the thumbnail's rounding comes from the view outline.
            Glide.with(view.context)
                .load(item.icon.url)
                .transform(
                    CenterCrop(),
                    RoundedCorners(cornerRadius)
                )
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageMedia)
            Glide.with(view.context)
                .load(item.thumbnail.url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(mediaThumbnail)
            // position is fixed at construction, and it matches the page because every page is
            // rebuilt whenever the items change.
            view.setOnClickListener {
                listener.invoke(item, CampaignClick.Content, position)
            }
            // The icon and the media name both report CampaignClick.Icon.
            imageMedia.setOnClickListener {
                listener.invoke(item, CampaignClick.Icon, position)
            }
            textMedia.setOnClickListener {
                listener.invoke(item, CampaignClick.Icon, position)
            }
        }
    }
}
