package jp.welverix.cell.index

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import g.b.a.b
import g.b.a.j.s.c.i_2
import g.b.a.j.s.c.v
import g.b.a.j.s.e.c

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
        t as NewsTab
        val imageSizePx = context.resources.getDimensionPixelSize(R.dimen.index_image_round)
        b.d(context)
            .c(t.icon.url)
            .r(i_2(), v(imageSizePx))
            .y(c.b())
            .d(g.b.a.j.q.i_2.a)
            .w(imageMediaLogo)

        textMediaTitle.text = t.fullName
        textMediaDescription.text = t.description
    }
}
