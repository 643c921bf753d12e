/*
 * Binds the location row. It shows the saved place as prefecture name followed by city name, or a
 * fixed no-area string when the stored area code equals the default, and widens the change
 * button's touch area. A tap on the change button passes the ClickableInterface check and then
 * reports CellViewType.LOCATION with the row's current adapter position.
 */
package jp.welverix.cell.index

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.extensions.expandArea
import jp.welverix.logic.CityModuleManager
import jp.welverix.model.CellViewType
import jp.welverix.model.content.Content
import jp.welverix.model.tabs.TabId
import jp.welverix.util.AreaUtils
import jp.welverix.util.CityCodeUtils
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils
import jp.welverix.views.ClickableInterface

class SectionLocationViewHolder(
    val view: View,
    listener: ((CellViewType, Int) -> Unit)? = null
) : RecyclerView.ViewHolder(view), IndexViewHolder<Content>, ClickableInterface {
    override var lastClickTime: Long = SystemClock.elapsedRealtime()


    val textTitle = view.findViewById<TextView>(R.id.text_title)!!
    val textLocation = view.findViewById<TextView>(R.id.text_location)!!
    val textLocationChange = view.findViewById<TextView>(R.id.text_location_change)!!

    init {
        textLocationChange.setOnClickListener {
            if (!isClickable(SystemClock.elapsedRealtime())) {
                return@setOnClickListener
            }
            listener?.invoke(CellViewType.LOCATION, adapterPosition)
        }
    }

    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        // The stored area code only chooses between the two texts; the names shown come from the
        // city code instead.
        val areaCode = PreferenceUtils.loadInt(context, Const.IntegerKeys.AREA_CODE)
        val cityCode = CityCodeUtils.currentCityCodeFillCapital(context)
        val city = CityModuleManager(context).getCityFromCode(cityCode)
        textLocation.text = if (areaCode == Const.DEFAULT_AREA_CODE) {
            context.resources.getString(R.string.nothing_area_name)
        } else {
            // The two names are joined with no separator, so the prefecture name runs straight
            // into the city name.
            AreaUtils.getPrefecture(city.prefectureCode).name + city.name
        }
        // middle_margin is read as a float pixel value and passed to expandArea again on every
        // bind.
        val margin = context.resources.getDimension(R.dimen.middle_margin)
        textLocationChange.expandArea(margin)
    }
}
