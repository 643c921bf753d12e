/*
 * Holder for section rows that need no binding: setData ignores all its arguments and leaves the
 * inflated layout as it is.
 */
package jp.welverix.cell.index

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.model.content.Content
import jp.welverix.model.tabs.TabId

class SectionViewHolder(
    val view: View
) : RecyclerView.ViewHolder(view), IndexViewHolder<Content> {
    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
    }
}
