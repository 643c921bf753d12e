/*
 * Shows a list of prefectures as one text row each, and a tap on a row opens the city search
 * screen for that prefecture and waits for a result. Each row is inflated from the layout resource
 * given to the constructor. Binding puts the prefecture's name into the row's text view. The click
 * listener is attached once, when the holder is created, and it looks up the prefecture only when
 * the row is tapped. The context must be an Activity, because the tap handler casts it to one in
 * order to start the next screen.
 */
package jp.welverix.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.activity.CitySearchActivity
import jp.welverix.model.Prefecture
import jp.welverix.util.Const
import jp.welverix.util.L

class AreaDetailAdapter(private val context: Context, private val resource: Int, val prefectures: List<Prefecture>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The layout resource given to the adapter must contain a TextView with this id, or the
         * cast fails when the holder is created.
         */
        val name: TextView = itemView.findViewById<View>(R.id.text_area_detail_cell) as TextView
    }

    override fun getItemCount(): Int {
        return prefectures.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val prefecture = prefectures[position]
        (holder as ViewHolder).name.text = prefecture.name
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(resource, parent, false)
        val holder = ViewHolder(view)

        holder.itemView.setOnClickListener {
            // The position is read at tap time, not captured at creation, because a holder is
            // reused for different rows as the list scrolls.
            val prefecture = prefectures[holder.adapterPosition]
            L.log(prefecture.name + "のnameUpdateを呼び出します")
            L.log(prefecture.id.toString() + "のcityUpdateを呼び出します")
            // The request code lets the calling Activity pick out this screen's result when it
            // returns.
            val intent = CitySearchActivity.createIntent(context, prefecture.id)
            (context as Activity).startActivityForResult(intent, Const.CITY_CHANGE_REQUEST_CODE)
        }

        return holder
    }
}
