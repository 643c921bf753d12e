/*
 * Hosts a Google map screen with marker pins, two bottom sheets, a category filter, a post button,
 * a my-location button and an information sheet, all wired up after the view exists. onViewCreated
 * binds the views and then calls initLayout, which requests the map asynchronously. The
 * MapViewController built in onMapReady drives the markers and calls back into this fragment for
 * marker taps, camera idle and marker readiness. The progress overlay is shown whenever markers
 * are about to change and is hidden again in onMarkerReady. Location access runs from the button
 * through a permission check to FusedLocationManager, and activity and permission results also
 * drive post-image saving through ImageSaveExecutor. A process-wide lifecycle observer reloads the
 * map when the app returns to the foreground after 30 minutes or more.
 */
package jp.welverix.fragments.feeds

import android.Manifest
import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.OnMapReadyCallback
import com.google.android.libraries.maps.SupportMapFragment
import com.google.android.libraries.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton

import androidx.core.content.ContextCompat

import jp.welverix.R
import jp.welverix.activity.SettingsActivity
import jp.welverix.activity.UGCWebActivity
import jp.welverix.fragments.MapCategoryFilterFragment
import jp.welverix.logic.FusedLocationManager
import jp.welverix.logic.PermissionHandler
import jp.welverix.logic.map.BottomSheetInterface
import jp.welverix.logic.map.FacilityBottomSheet
import jp.welverix.logic.map.ImageSaveExecutor
import jp.welverix.logic.map.IncidentBottomSheet
import jp.welverix.logic.map.MapMarkerManager
import jp.welverix.logic.map.MapSummaryController
import jp.welverix.logic.map.MapSummaryInterface
import jp.welverix.logic.map.MapViewController
import jp.welverix.logic.map.MapViewInterface
import jp.welverix.model.Dialog
import jp.welverix.model.logs.AppLog
import jp.welverix.model.map.FacilityFeatureClusterItem
import jp.welverix.model.map.IncidentFeatureClusterItem
import jp.welverix.model.map.MapCategory
import jp.welverix.model.map.MapClusterItem
import jp.welverix.model.map.UserPostFeatureClusterItem
import jp.welverix.model.tabs.Tab
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.AreaUtils
import jp.welverix.util.CityCodeUtils
import jp.welverix.util.Const
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils
import jp.welverix.views.SimpleDialog

import org.joda.time.DateTime
import org.joda.time.Duration

/**
 * Implements the map's marker-click and camera-idle listeners, the marker manager's ready callback
 * and LifecycleObserver, so this one object can be handed both to the map controller and to the
 * process lifecycle.
 */
class MapParentFragment : BottomNavigationFragment(),
    GoogleMap.OnMarkerClickListener,
    MapMarkerManager.OnMarkerReadyCallback,
    GoogleMap.OnCameraIdleListener,
    LifecycleObserver {

    /**
     * Epoch milliseconds of the last full reload. It is set in onCreate and after each reload in
     * onApplicationResume, and isShouldReload compares it against MAP_RELOAD_THRESHOLD_SECONDS.
     */
    private var lastUpdateTime = 0L
    private lateinit var mapFragment: SupportMapFragment
    private lateinit var mapSummaryInterface: MapSummaryInterface
    private lateinit var textButtonCategory: TextView
    private lateinit var imagePost: ImageView
    private lateinit var fabLocation: FloatingActionButton
    private lateinit var textInformation: TextView
    private lateinit var facilityBottomSheet: BottomSheetInterface<FacilityFeatureClusterItem>
    private lateinit var incidentBottomSheet: BottomSheetInterface<IncidentFeatureClusterItem>

    /**
     * Created only after a post returns RESULT_OK with an image path. It stays null otherwise, so
     * the later saveImage calls do nothing until a post has completed.
     */
    private var imageSaveExecutor: ImageSaveExecutor? = null
    /**
     * True while a user-post pin is the selected marker. The bottom sheet callback reads it to
     * keep that pin selected when both sheets are hidden.
     */
    private var isPhotoSelected = false

    internal lateinit var fusedLocationManager: FusedLocationManager
    /**
     * Assigned only inside onMapReady, so every use elsewhere assumes the map has finished
     * loading.
     */
    internal lateinit var mapInterface: MapViewInterface
    internal lateinit var progressLayout: ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // Set before the observer is registered. addObserver replays ON_RESUME at once if the app
        // is already in the foreground, and a fresh timestamp makes that first isShouldReload
        // return false while the map does not exist yet.
        lastUpdateTime = DateTime.now().millis
        // ProcessLifecycleOwner reports app-wide foreground and background changes, not this
        // fragment's own lifecycle.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Wrapping the inflater in MapTheme makes every view in this layout use that theme
        // regardless of the hosting activity's theme.
        val wrappedContext = ContextThemeWrapper(activity, R.style.MapTheme)
        val wrappedInflater = inflater.cloneInContext(wrappedContext)
        val rootView = wrappedInflater.inflate(R.layout.fragment_map_parent, container, false)

        initToolbar(rootView)

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // The process lifecycle outlives this fragment, so the observer must be removed here;
        // otherwise it would keep the fragment referenced and keep receiving resume events.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }

    private fun initToolbar(rootView: View) {
        // The double-bang throws if the layout has no toolbar view.
        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setLogo(R.drawable.lg_header_title)

        // show menu
        toolbar.inflateMenu(R.menu.menu_home)
        toolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // Only the settings item is handled here; any other item is passed to the
                // fragment's onOptionsItemSelected and its result is returned.
                return when (item.itemId) {
                    R.id.action_settings -> {
                        AppLog.create(requireContext()).setCategory(AppLogEventUtils.Category.Feed)
                            .setName("setting_click").build()
                        // Started from the activity, so the result with AREA_CHANGE_REQUEST_CODE
                        // goes to the activity's onActivityResult rather than to this fragment's.
                        activity?.startActivityForResult(
                            SettingsActivity.makeIntent(requireContext()),
                            Const.AREA_CHANGE_REQUEST_CODE
                        )
                        true
                    }
                    else -> super@MapParentFragment.onOptionsItemSelected(item)
                }
            }
        })
    }

    private fun bindView(rootView: View) {
        // The cast throws unless the layout's map_fragment is a SupportMapFragment. It is looked
        // up through childFragmentManager because it is nested inside this fragment's layout.
        mapFragment = childFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment
        val context = rootView.context
        mapSummaryInterface = MapSummaryController(context, rootView)

        textButtonCategory = rootView.findViewById(R.id.button_category)!!
        imagePost = rootView.findViewById(R.id.image_post)!!
        fabLocation = rootView.findViewById(R.id.fab_location)!!
        textInformation = rootView.findViewById(R.id.text_information)!!
        progressLayout = rootView.findViewById(R.id.layout_progress)!!

        // Each sheet wraps the view found by its id; both are later given the same
        // bottomSheetCallback in initLayout.
        facilityBottomSheet = FacilityBottomSheet(rootView.findViewById(R.id.bottom_sheet_facility)!!)
        incidentBottomSheet = IncidentBottomSheet(rootView.findViewById(R.id.bottom_sheet_incident)!!)
    }

    private fun initLayout() {
        mapFragment.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                // The fragment implements the marker-click, marker-ready and camera-idle
                // interfaces and is passed in all three listener slots.
                mapInterface = MapViewController(
                    requireContext(), map, this@MapParentFragment,
                    this@MapParentFragment, this@MapParentFragment
                )
                mapInterface.refresh()
            }
        })
        // The summary refresh does not wait for the map, so it can run before onMapReady.
        mapSummaryInterface.refresh()

        fusedLocationManager = FusedLocationManager(requireContext(),
            object : FusedLocationManager.LatLngListener {
                override fun onLocationResult(
                    latitude: Double,
                    longitude: Double,
                    accuracy: Float,
                    messageRes: Int?
                ) {
                    // Each result disconnects the client, so getting another location needs
                    // another connectClient call, as the location button makes.
                    fusedLocationManager.disconnectClient()
                    // A non-null messageRes means there is no usable location: only its message is
                    // shown and the camera stays where it is. Otherwise the my-location layer is
                    // turned on and the camera moves to the fix at zoom 14.
                    if (messageRes != null) {
                        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show()
                    } else {
                        mapInterface.setMyLocationEnabled(true)
                        mapInterface.updatePosition(latitude, longitude, 14f)
                    }
                }
            })

        textButtonCategory.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MapCategoryFilterFragment().apply {
                    setListener(object : MapCategoryFilterFragment.DismissListener {
                        override fun cancel() {
                        }

                        override fun success() {
                            // The progress layout stays visible until onMarkerReady hides it once
                            // markers are updated.
                            progressLayout.visibility = View.VISIBLE
                            mapInterface.updateMarkers()
                        }

                    })
                    // Shown through the child fragment manager, which ties the dialog to this
                    // fragment's lifecycle.
                    show(
                        this@MapParentFragment.childFragmentManager,
                        MapCategoryFilterFragment::class.java.simpleName
                    )
                }
            }
        })
        imagePost.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppLog.create(requireContext()).setCategory(AppLogEventUtils.Category.Ugc)
                    .setName("post_click")
                    .build()
                // Started from the fragment itself, so RESULT_OK or a cancel arrives in this
                // fragment's onActivityResult under UGC_POST_REQUEST_CODE, where image saving is
                // set up.
                this@MapParentFragment.startActivityForResult(
                    UGCWebActivity.createPostWeb(requireContext()),
                    Const.UGC_POST_REQUEST_CODE,
                    ActivityOptions.makeCustomAnimation(
                        context,
                        R.anim.modal_open_enter,
                        R.anim.modal_open_exit
                    ).toBundle()
                )
            }
        })
        fabLocation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppLog.create(requireContext()).setCategory(AppLogEventUtils.Category.Ugc)
                    .setName("action")
                    .setProperty("type", "gps").build()
                // With permission already granted the client connects straight away. Otherwise the
                // request flow connects only if the user grants access.
                val checkSelfPermission = isAlreadyGranted(requireContext())
                if (checkSelfPermission) {
                    fusedLocationManager.connectClient()
                } else if (!checkSelfPermission) {
                    requestLocationPermission()
                }
            }
        })
        textInformation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Returns without effect when the fragment is detached.
                val context: Context = context ?: return
                AppLog.create(context).setCategory(AppLogEventUtils.Category.Ugc)
                    .setName("action")
                    .setProperty("type", "info").build()
                // Inflated without a parent because the dialog supplies its own container when
                // setContentView is called.
                val view = layoutInflater.inflate(R.layout.bottom_sheet_information, null)
                val dialog = BottomSheetDialog(context)
                dialog.setContentView(view)
                dialog.show()
            }
        })

        // Both sheets share one callback, which checks the states of both sheets on every change.
        facilityBottomSheet.addBottomSheetCallback(bottomSheetCallback)
        incidentBottomSheet.addBottomSheetCallback(bottomSheetCallback)
    }

    private fun isAlreadyGranted(context: Context): Boolean {
        val permission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        return permission == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Duration.standardSeconds truncates to whole seconds. With the threshold of 1800, an app
     * resumed 29 minutes after lastUpdateTime gives 1740 and no reload, while 31 minutes gives
     * 1860 and a reload.
     */
    private fun isShouldReload(): Boolean {
        val now = DateTime.now().millis
        val duration = Duration(lastUpdateTime, now)
        val durationSeconds = duration.standardSeconds
        return durationSeconds >= MAP_RELOAD_THRESHOLD_SECONDS
    }

    private fun requestLocationPermission() {
        // PermissionHandler reports one of three outcomes, each handled below. System requests use
        // the fragment's requestPermissions, so the answer comes back to
        // onRequestPermissionsResult.
        PermissionHandler.checkPermission(
            requireActivity(),
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            object : PermissionHandler.PermissionRequestCallback {
                override fun granted(permissionName: String) {
                    fusedLocationManager.connectClient()
                }

                override fun notGranted(permissionName: String, shouldShowRationale: Boolean) {
                    // With no rationale to show, the system permission dialog is requested
                    // directly.
                    if (!shouldShowRationale) {
                        requestPermissions(
                            arrayOf(permissionName),
                            Const.LOCATION_PERMISSION_REQUEST_CODE
                        )
                        return
                    }

                    // With a rationale, an explanation dialog comes first: its positive button
                    // requests the permission, and its negative button only shows the permission
                    // error toast.
                    SimpleDialog(
                        requireContext(),
                        Dialog.LocationUseRationale
                    ).show(
                        DialogInterface.OnClickListener { _, _ ->
                            requestPermissions(
                                arrayOf(permissionName),
                                Const.LOCATION_PERMISSION_REQUEST_CODE
                            )
                        },
                        DialogInterface.OnClickListener { _, _ ->
                            Toast.makeText(
                                requireContext(),
                                resources.getString(R.string.gps_error_permission),
                                Toast.LENGTH_SHORT
                            ).show()
                        },
                        null,
                        null
                    )
                }

                override fun denied(permissionName: String) {
                    // For the denied outcome the system dialog is not shown. The positive button
                    // opens this app's details page in system settings, and the negative button
                    // shows the error toast.
                    SimpleDialog(
                        requireContext(),
                        Dialog.LocationEnabledToSetting
                    )
                        .show(
                            DialogInterface.OnClickListener { _, _ ->
                                val intent =
                                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                // The package URI points the settings screen at this app.
                                intent.data =
                                    Uri.fromParts("package", requireActivity().packageName, null)
                                startActivityForResult(
                                    intent,
                                    FusedLocationManager.LOCATION_SETTING_REQUEST_CODE
                                )
                            },
                            DialogInterface.OnClickListener { _, _ ->
                                Toast.makeText(
                                    requireContext(),
                                    resources.getString(R.string.gps_error_permission),
                                    Toast.LENGTH_SHORT
                                ).show()
                            },
                            null,
                            null
                        )
                }
            })
    }

    private fun sendScreenLog() {
        // The stored area code is turned into a prefecture, whose name is logged together with the
        // current city names and the Corona tab id.
        val areaCode = PreferenceUtils.loadInt(requireContext(), Const.IntegerKeys.AREA_CODE)
        val prefecture = AreaUtils.getPrefecture(areaCode)
        AppLog.create(requireContext()).setCategory(AppLogEventUtils.Category.Screen)
            .setName("view")
            .setProperty("name", "HomeActivity")
            .setProperty("area", prefecture.name)
            .setProperty(
                "cities",
                CityCodeUtils.currentCityCodeNames(requireContext())
            ).setProperty("tab", Tab.Corona.id)
            .build()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views are bound before initLayout because initLayout attaches listeners to the fields
        // that bindView assigns.
        bindView(view)
        initLayout()
    }

    override fun moveDefaultPosition() {
        context ?: return
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // An empty grantResults, as when the request is cancelled, gives a null first entry and
        // counts as not granted. Nothing then happens for location, and the storage branch shows
        // the error toast.
        if (requestCode == Const.LOCATION_PERMISSION_REQUEST_CODE &&
            grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
        ) {
            fusedLocationManager.connectClient()
        } else if (requestCode == Const.STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                // Does nothing when no post image path has been received.
                imageSaveExecutor?.saveImage()
            } else {
                Toast.makeText(
                    context,
                    requireContext().resources.getString(R.string.storage_error_permission),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Location-resolution results are forwarded to FusedLocationManager.
        if (requestCode == FusedLocationManager.REQUEST_RESOLUTION_CODE) {
            fusedLocationManager.activityResult(requestCode, resultCode)
        }

        else if (requestCode == Const.UGC_POST_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // 完了

                AppLog.create(requireContext()).setCategory(AppLogEventUtils.Category.Ugc)
                    .setName("post_complete")
                    .build()

                // Saving is set up only when the result Intent's data URI has a path. The executor
                // is replaced on each completed post and may show an agreement dialog hosted by
                // this fragment.
                data?.data?.path?.let { path ->
                    imageSaveExecutor = ImageSaveExecutor(requireContext(), path)
                    imageSaveExecutor?.showAgreementDialogIfNeeded(this)
                }
            } else {
                AppLog.create(requireContext()).setCategory(AppLogEventUtils.Category.Ugc)
                    .setName("post_cancel")
                    .build()
            }
        } else {

            // On return from storage settings the permission is checked again: if it is still
            // missing, the storage error toast is shown; if granted, the pending image is saved.
            if (requestCode == Const.STORAGE_SETTING_REQUEST_CODE) {
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    Toast.makeText(
                        context,
                        requireContext().resources.getString(R.string.storage_error_permission),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    imageSaveExecutor?.saveImage()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume skips hidden fragments and onHiddenChanged logs only when the map becomes
        // visible. A screen log is therefore sent when the activity resumes with the map showing,
        // and when the map is shown again after being hidden.
        if (isHidden) {
            return
        }

        sendScreenLog()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (hidden) {
            return
        }

        sendScreenLog()
    }

    override fun refreshIfNeed(requestCode: Int) {
        // Returns early if the fragment is detached.
        val context: Context = context ?: run {
            return
        }
        // 選択情報の変更に伴い変更
        if (requestCode == Const.AREA_CHANGE_REQUEST_CODE
            || requestCode == Const.CITY_CHANGE_REQUEST_CODE
            || requestCode == Const.TRAIN_CHANGE_REQUEST_CODE) {
            // Only the area, city and train change codes refresh the map and the summary; any
            // other code is ignored.
            mapInterface.refresh()
            mapSummaryInterface.refresh()
        }
    }

    /**
     * Runs on every app foreground event, including the one replayed when the observer is added.
     * The reload and the timestamp reset happen only once the threshold has passed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onApplicationResume() {
        if (isShouldReload()) {
            // The overlay stays up until onMarkerReady hides it.
            progressLayout.visibility = View.VISIBLE
            mapInterface.reload()
            lastUpdateTime = DateTime.now().millis
        }
    }

    override fun onCameraIdle() {
        // Each camera stop shows the overlay before the event is handed to the controller;
        // onMarkerReady is the only place the overlay is hidden again.
        progressLayout.visibility = View.VISIBLE
        mapInterface.onCameraIdle()
    }

    /**
     * Always returns true, which tells the map the tap is handled so its default centering and
     * info window do not happen. The camera, sheets and info windows are driven here instead.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        if (marker == null) {
            return true
        }
        // Markers without a MapClusterItem tag are consumed without any change.
        val clusterItem = marker.tag as? MapClusterItem ?: return true

        // A second tap on the selected marker toggles a photo pin off; for facility and incident
        // pins it does nothing.
        if (mapInterface.isReSelected(marker)) {
            if (clusterItem is UserPostFeatureClusterItem) {
                // 写真ピンはタップごとにハイドしたりshowする
                marker.hideInfoWindow()
                mapInterface.unSelectMarker()
                isPhotoSelected = false
            }
            return true
        }

        mapInterface.unSelectMarker()
        mapInterface.selectMarker(marker)
        // Set before the sheets are hidden below, so the bottom sheet callback sees the right
        // value when both sheets reach the hidden state.
        isPhotoSelected = clusterItem is UserPostFeatureClusterItem

        when (clusterItem) {
            is FacilityFeatureClusterItem -> {
                // The category is built from the enum name, so CORONA_FACILITY is logged as
                // corona-facility.
                AppLog.create(requireContext()).setCategory(AppLogEventUtils.Category.Ugc)
                    .setName("marker_click")
                    .setProperty(
                        "category",
                        MapCategory.CORONA_FACILITY.name.lowercase().replace("_", "-")
                    )
                    .setProperty("type", "facility")
                    .setProperty("cluster", clusterItem.properties.isCluster)
                    .setProperty("recent", clusterItem.properties.isRecent)
                    .setProperty("badge", clusterItem.properties.isBadge).build()

                // Geometry coordinates are in longitude, latitude order, so index 1 is passed as
                // the latitude and index 0 as the longitude. No zoom argument is passed here,
                // unlike for the location fix.
                mapInterface.updatePosition(
                    clusterItem.geometry.coordinates[1].toDouble(),
                    clusterItem.geometry.coordinates[0].toDouble()
                )
                facilityBottomSheet.update(clusterItem)
                // Facility pins open their sheet fully, while incident pins use the collapsed
                // state; in both cases the other sheet is hidden.
                facilityBottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
                incidentBottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
            }
            is IncidentFeatureClusterItem -> {
                AppLog.create(requireContext()).setCategory(AppLogEventUtils.Category.Ugc)
                    .setName("marker_click")
                    .setProperty("category", clusterItem.properties.category)
                    .setProperty("type", "incident")
                    .setProperty("live", clusterItem.properties.isLive).build()
                mapInterface.updatePosition(
                    clusterItem.geometry.coordinates[1].toDouble(),
                    clusterItem.geometry.coordinates[0].toDouble()
                )
                incidentBottomSheet.update(clusterItem)
                incidentBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                facilityBottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
            }
            is UserPostFeatureClusterItem -> {
                AppLog.create(requireContext()).setCategory(AppLogEventUtils.Category.Ugc)
                    .setName("marker_click")
                    .setProperty("category", clusterItem.properties.category)
                    .setProperty("type", "post").build()
                mapInterface.updatePosition(
                    clusterItem.geometry.coordinates[1].toDouble(),
                    clusterItem.geometry.coordinates[0].toDouble()
                )
                // Photo pins use the marker's info window instead of a sheet, so both sheets are
                // hidden.
                incidentBottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
                facilityBottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
                marker.showInfoWindow()
            }
            else -> {
                // nop
            }
        }
        return true
    }

    override fun onMarkerReady() {
        // The only place the progress overlay is hidden.
        progressLayout.visibility = View.GONE
    }

    /**
     * Initialized at construction, before initLayout registers it. It reads the lateinit views
     * only when a sheet's state changes.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // When both sheets are hidden, the post and location buttons are restored and the
            // marker selection is cleared unless a photo pin is selected. When a sheet is settling
            // and at least one sheet is not hidden, both buttons shrink to zero scale.
            if (facilityBottomSheet.state == BottomSheetBehavior.STATE_HIDDEN &&
                incidentBottomSheet.state == BottomSheetBehavior.STATE_HIDDEN) {
                imagePost.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                fabLocation.animate().scaleX(1f).scaleY(1f).setDuration(200).start()
                if (!isPhotoSelected) {
                    mapInterface.unSelectMarker()
                }
            } else if (newState == BottomSheetBehavior.STATE_SETTLING) {
                imagePost.animate().scaleX(0f).scaleY(0f).setDuration(100).start()
                fabLocation.animate().scaleX(0f).scaleY(0f).setDuration(200).start()
            }
        }
        override fun onSlide(bottomSheet: View, slideOffset: Float) {

        }
    }

    companion object {
        fun newInstance(): BottomNavigationFragment = MapParentFragment()

        /**
         * Thirty minutes, which isShouldReload compares against whole elapsed seconds.
         */
        const val MAP_RELOAD_THRESHOLD_SECONDS = 30 * 60
    }
}
