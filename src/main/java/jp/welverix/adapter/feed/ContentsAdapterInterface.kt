/*
 * Shared contract for list adapters over items of type T; notifyDataSetChanged matches
 * RecyclerView.Adapter's own method, so such adapters satisfy it without overriding.
 */
package jp.welverix.adapter.feed

import androidx.recyclerview.widget.RecyclerView

interface ContentsAdapterInterface<T> {
    fun getItem(position: Int): T

    fun getItemCount(): Int

    fun getAllItems(): List<T>

    fun clearItems()

    fun addAllItems(newItems: List<T>)

    fun isEmpty(): Boolean

    fun notifyDataSetChanged()

    fun commonBindViewHolder(
        data: T,
        holder: RecyclerView.ViewHolder, payloads: List<Any>,
    )
}
