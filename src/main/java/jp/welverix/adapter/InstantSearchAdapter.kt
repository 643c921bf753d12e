/*
 * Lists Realm search results, one text cell per item. Binding writes the name of a RealmTrain or
 * RealmCity into the cell, and items of any other type leave the cell's text as it was. A tap
 * looks up the item at the holder's current position and hands it to the callback, and updateList
 * swaps in a new result list and redraws every row.
 */
package jp.welverix.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.realm.RealmObject

import jp.welverix.R
import jp.welverix.activity.InstantSearchActivity
import jp.welverix.model.databases.RealmCity
import jp.welverix.model.databases.RealmTrain

class InstantSearchAdapter<T : RealmObject>(
        val context: Context,
        items: List<T>,
        val callback: InstantSearchActivity.ListCallback<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This holds the caller's list reference, which updateList replaces wholesale.
     */
    var items = items

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ViewHolder

        val item = items[position]

        when (item) {
            is RealmTrain -> {
                holder.trainNameView.text = item.name
            }
            is RealmCity -> {
                holder.trainNameView.text = item.name
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.list_search_result_cell, parent, false)
        val holder = ViewHolder(layout)

        holder.itemView.setOnClickListener { view ->
            val position = holder.adapterPosition
            // adapterPosition is NO_POSITION while the holder has no current position, such as
            // after notifyDataSetChanged until the next layout, so the tap is ignored then.
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            val selectedItem = items[position]
            callback.onClick(selectedItem)
        }

        return holder
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val trainNameView: TextView = itemView.findViewById<View>(R.id.text_cell) as TextView
    }

    fun updateList(list: List<T>) {
        items = list
        // Every row is redrawn, because the old and new lists are not compared.
        notifyDataSetChanged()
    }
}
