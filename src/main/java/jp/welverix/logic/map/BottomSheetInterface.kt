/*
 * Contract for a map bottom sheet: callback registration, a state value, and updating it with one
 * item.
 */
package jp.welverix.logic.map

import com.google.android.material.bottomsheet.BottomSheetBehavior

import jp.welverix.model.map.MapClusterItem

interface BottomSheetInterface<T: MapClusterItem> {
    fun addBottomSheetCallback(callback: BottomSheetBehavior.BottomSheetCallback)
    var state: Int
    fun update(item: T)
}
