/*
 * Shows a bottom-sheet dialog where the user picks which map categories to show, then saves that
 * choice. The saved selection is loaded when the fragment attaches. Each category badge is kept in
 * buttonMap by view id and is checked if its category was saved. onClick enables apply only while
 * the checked set differs from the saved one. Apply saves, logs, dismisses and reports success,
 * while cancelling reports cancel.
 */
package jp.welverix.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.widget.Toolbar

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.util.Locale

import jp.welverix.R
import jp.welverix.logic.map.MapCategoryStore
import jp.welverix.model.logs.AppLog
import jp.welverix.model.map.MapCategory
import jp.welverix.util.AppLogEventUtils
import jp.welverix.views.CategoryImageBadgeView

class MapCategoryFilterFragment : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Lets the owner of the sheet hear whether the user applied a selection or cancelled.
     */
    interface DismissListener {
        fun success()
        fun cancel()
    }

    private lateinit var toolbar: Toolbar
    private lateinit var submitButton: Button
    private lateinit var mapCategoryStore: MapCategoryStore
    private var listener: DismissListener? = null

    private val buttonMap = HashMap<Int, CategoryImageBadgeView>()

    /**
     * Holds the categories saved when the fragment attached, used both to pre-check badges and to
     * decide whether apply is enabled.
     */
    private lateinit var initialStates: List<MapCategory>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_map_category_filter, container, false)
        // Show the bottom sheet fully expanded once it is laid out
        dialog?.setOnShowListener { dialog ->
            val bottomSheetDialog = dialog as BottomSheetDialog

            // Setting the peek height to the sheet's full measured height makes it open fully
            // expanded.
            val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                val behavior = bottomSheetDialog.behavior
                behavior.peekHeight = bottomSheet.height
                bottomSheet.parent.parent.requestLayout()
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters here: initialize assigns submitButton before setupButtons uses it, and
        // setupState needs buttonMap filled.
        initialize(view)
        initToolbar()
        setupButtons()
        setupState()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // This runs before the view exists, so initialStates is ready when setupState runs.
        mapCategoryStore = MapCategoryStore(context)
        initialStates = mapCategoryStore.load()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        // Only cancellation reaches here, because apply closes with dismiss, so one close never
        // triggers both callbacks.
        listener?.cancel()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.button_apply) {
            // Submit
            val categories = ArrayList(buttonMap.values.mapNotNull {
                if (it.isChecked()) it.mapCategory
                else null
            })

            // Save selection
            mapCategoryStore.save(categories)

            // Log event
            AppLog.create(requireContext())
                .setCategory(AppLogEventUtils.Category.Ugc)
                .setName("setting")
                .setProperty("filter", categories.map { it.name.lowercase(Locale.getDefault()).replace("_", "-") })
                .build()

            // The selection is already saved when success is called.
            dismiss()
            listener?.success()
        } else { // Category Buttons
            buttonMap[v.id]?.toggle()

            // HashMap order is not fixed and list equality compares in order, so the checked
            // categories are sorted by name before the comparison.
            val currentStates = ArrayList(buttonMap.values.mapNotNull {
                if (it.isChecked()) it.mapCategory
                else null
            }).sortedBy { it.name }

            // For example, if FIRE was saved and the user also checks FLOOD, current becomes
            // [FIRE, FLOOD], so apply is enabled; unchecking FLOOD disables it again.
            val modified = initialStates != currentStates
            if (modified) {
                submitButton.setTextColor(requireContext().getColor(R.color.gray_light_extra))
            } else if (!modified){
                submitButton.setTextColor(requireContext().getColor(R.color.gray_light))
            }
            submitButton.isEnabled = modified
        }
    }

    private fun initialize(view: View) {
        toolbar = view.findViewById(R.id.toolbar)!!
        submitButton = view.findViewById(R.id.button_apply)!!
    }

    private fun setupButton(id: Int) {
        // This needs the fragment's view, so it works only from onViewCreated onward; the
        // assertion throws if the id is not in the layout.
        val button = requireView().findViewById<CategoryImageBadgeView>(id)!!
        button.setOnClickListener(this)
        buttonMap[id] = button
    }

    private fun setupButtons() {
        setupButton(R.id.image_icon_corona_facility)
        setupButton(R.id.image_icon_traffic_accident)
        setupButton(R.id.image_icon_fire)
        setupButton(R.id.image_icon_incident)
        setupButton(R.id.image_icon_suspicious)
        setupButton(R.id.image_icon_dangerous_animal)
        setupButton(R.id.image_icon_road_damage)
        setupButton(R.id.image_icon_fallen_tree)
        setupButton(R.id.image_icon_liquefaction)
        setupButton(R.id.image_icon_river_flood)
        setupButton(R.id.image_icon_flood)
        setupButton(R.id.image_icon_collapse)
        setupButton(R.id.image_icon_water_trouble)
        setupButton(R.id.image_icon_power_trouble)
        setupButton(R.id.image_icon_gas_leak)
        setupButton(R.id.image_icon_landslide)
        setupButton(R.id.image_icon_emergency_vehicle)

        submitButton.setOnClickListener(this)
        submitButton.isEnabled = false
        submitButton.setTextColor(requireContext().getColor(R.color.gray_light))
    }

    private fun initToolbar() {

        toolbar.navigationIcon = requireContext().getDrawable(R.drawable.ic_baseline_close_24)

        toolbar.title = requireContext().getString(R.string.map_category_filter_title)

        // Cancelling rather than dismissing routes the close through onCancel, so the listener
        // receives cancel.
        toolbar.setNavigationOnClickListener {
            this.dialog?.cancel()
        }
    }

    private fun setupState() {
        for (button in buttonMap.values) {
            // This toggles rather than sets, so the result depends on the state each badge has as
            // inflated.
            if (button.mapCategory in initialStates) {
                button.toggle()
            }
        }
    }

    fun setListener(listener: DismissListener) {
        this.listener = listener
    }
}
