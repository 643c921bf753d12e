/*
 * Shows the details of one facility map item in a bottom sheet and passes the sheet's state
 * through BottomSheetInterface. The sheet starts hidden. Callers fill it with update and open it
 * by setting state, and the toolbar's close icon hides it again. Callbacks added through
 * addBottomSheetCallback observe these state changes.
 */
package jp.welverix.logic.map

import android.net.Uri
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.android.material.bottomsheet.BottomSheetBehavior

import jp.welverix.R
import jp.welverix.model.logs.AppLog
import jp.welverix.model.map.FacilityFeatureClusterItem
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.ShareUtils

class FacilityBottomSheet(private val view: View) : BottomSheetInterface<FacilityFeatureClusterItem> {
    /**
     * BottomSheetBehavior.from requires the passed view to carry a bottom sheet behavior inside a
     * CoordinatorLayout. The sheet is hidden here so nothing shows before the first update.
     */
    private val sheetFacilityBehavior: BottomSheetBehavior<View> =
        BottomSheetBehavior.from(view).apply { state = BottomSheetBehavior.STATE_HIDDEN }

    /**
     * Each lookup ends in !!, so a layout missing any of these ids fails when the sheet is
     * constructed, not later in update.
     */
    private val toolbar: Toolbar = view.findViewById(R.id.toolbar)!!
    private val imageShield: ImageView = view.findViewById(R.id.image_shield)!!
    private val textInfection: TextView = view.findViewById(R.id.text_infection)!!
    private val textPlace: TextView = view.findViewById(R.id.text_place)!!
    private val textAddress: TextView = view.findViewById(R.id.text_address)!!
    private val textDisinfect: TextView = view.findViewById(R.id.text_disinfect)!!
    private val textPublic: TextView = view.findViewById(R.id.text_public)!!
    private val textUpdate: TextView = view.findViewById(R.id.text_update)!!
    private val textFA: TextView = view.findViewById(R.id.text_fa_logo)!!

    init {
        // The click is logged as a Ugc action of type fa before the browser opens the
        // url_fastalert string resource.
        textFA.setOnClickListener {
            AppLog.create(view.context).setCategory(AppLogEventUtils.Category.Ugc)
                .setName("action").setProperty("type", "fa").build()
            ShareUtils.openBrowser(view.context, Uri.parse(view.context.getString(R.string.url_fastalert)))
        }
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_24)
        toolbar.setNavigationOnClickListener {
            sheetFacilityBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
        toolbar.title = view.context.resources.getString(R.string.map_facility_title)
    }

    override fun update(item: FacilityFeatureClusterItem) {
        imageShield.setImageResource(if (item.properties.isCluster) R.drawable.ic_icn_shield_red else R.drawable.ic_icn_shield_yellow)
        // A null report count is shown as "--".
        textInfection.text = view.context.getString(R.string.map_facility_infection, item.properties.reports ?: "--")
        textPlace.text = item.properties.name
        textAddress.text = item.properties.address
        // Only a disinfected value of true picks the first label; false and null both show the
        // second.
        textDisinfect.text = view.context.getString(
            R.string.map_facility_disinfect,
            if (item.properties.disinfected == true) "あり" else "調査中"
        )
        // A missing first release date is shown as "--". Dates follow the literal pattern, so
        // 2021-03-05 becomes 2021年03月05日.
        textPublic.text = view.context.getString(
            R.string.map_facility_public,
            item.properties.firstRelease?.let {
                DateFormat.format(
                    "yyyy年MM月dd日",
                    it
                )
            } ?: "--"
        )
        textUpdate.text = view.context.getString(
            R.string.map_facility_update,
            DateFormat.format("yyyy年MM月dd日", item.properties.lastEdited)
        )
    }

    override fun addBottomSheetCallback(callback: BottomSheetBehavior.BottomSheetCallback) {
        sheetFacilityBehavior.apply {
            addBottomSheetCallback(callback)
        }
    }

    /**
     * Both reads and writes go straight to the behavior, so reading also returns states reached by
     * dragging or by the close icon.
     */
    override var state: Int
        set(value) {
            sheetFacilityBehavior.state = value
        }
        get() = sheetFacilityBehavior.state
}
