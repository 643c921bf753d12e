/*
 * Binding contract: a holder fills its views from one content item, its tab and an item status.
 */
package jp.welverix.cell.index

import android.content.Context

import jp.welverix.model.content.Content
import jp.welverix.model.tabs.TabId

interface IndexViewHolder<C : Content> {
    fun <T : TabId> setData(context: Context, content: C, t: T, itemStatus: ItemStatus)
}
