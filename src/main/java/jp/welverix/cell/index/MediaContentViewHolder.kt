/*
 * Header-style holder that shows a news source's logo, name and description. setData takes
 * everything from the tab and ignores the content and status arguments. The logo is loaded with
 * Glide, center-cropped and rounded with the index_image_round dimension as the corner radius, and
 * cached on disk.
 */
package jp.welverix.cell.index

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
import jp.welverix.model.NoDivider
import jp.welverix.model.content.Content
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.TabId

class MediaContentViewHolder(
    val view: View
) : RecyclerView.ViewHolder(view), IndexViewHolder<Content>, NoDivider {
    private val imageMediaLogo: ImageView = view.findViewById<View>(R.id.image_media_logo) as ImageView
    private val textMediaTitle: TextView = view.findViewById<View>(R.id.text_media_title) as TextView
    private val textMediaDescription: TextView = view.findViewById<View>(R.id.text_media_description) as TextView

    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        // The cast throws ClassCastException if the tab is not a NewsTab; after it, t is
        // smart-cast for the icon, name and description reads.
        t as NewsTab
        val imageSizePx = context.resources.getDimensionPixelSize(R.dimen.index_image_round)
        Glide.with(context)
            .load(t.icon.url)
            .transform(CenterCrop(), RoundedCorners(imageSizePx))
            .transition(DrawableTransitionOptions.withCrossFade())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imageMediaLogo)

        textMediaTitle.text = t.fullName
        textMediaDescription.text = t.description
    }
}
