/*
 * Hosts five tab fragments behind a bottom navigation bar, keeping one visible and hiding the
 * rest, and sends activity and permission results on to them. An intent from createIntent picks
 * the starting tab and an optional launch dialog; onCreate drops restored tab fragments, creates
 * fresh ones, adds the chosen one and then wires the bar's listeners. Location flows from a
 * permission request through FusedLocationManager into prefectureListener, which gives the
 * prefecture and city to the headline tab and then forces the attribute dialog. Remote config
 * drives the maintenance view on resume and the user interview check, and ads start on a
 * background thread at creation.
 */
package jp.welverix.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import jp.welverix.R
import jp.welverix.ads.domain.Age
import jp.welverix.ads.domain.Gender
import jp.welverix.extensions.activateFirebaseRemoteConfig
import jp.welverix.fragments.feeds.BottomNavigationFragment
import jp.welverix.fragments.feeds.BreakingParentFragment
import jp.welverix.fragments.feeds.HeadlineParentFragment
import jp.welverix.fragments.feeds.LifelineParentFragment
import jp.welverix.fragments.feeds.MapParentFragment
import jp.welverix.fragments.feeds.TrainParentFragment
import jp.welverix.logic.FusedLocationManager
import jp.welverix.logic.PermissionHandler
import jp.welverix.logic.RealmManager
import jp.welverix.logic.ads.MediationAdsManager
import jp.welverix.model.City
import jp.welverix.model.Dialog
import jp.welverix.model.LaunchDialog
import jp.welverix.model.Prefecture
import jp.welverix.model.ads.Attribute
import jp.welverix.model.events.UpdateSessionEvent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.BottomNavigationType
import jp.welverix.model.topics.Topic
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Configs
import jp.welverix.util.Const
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils
import jp.welverix.views.AttributeDialog
import jp.welverix.views.ForceVersionUpDialog
import jp.welverix.views.GPSDialog
import jp.welverix.views.MaintenanceView
import jp.welverix.views.ReviewDialog
import jp.welverix.views.SimpleDialog
import jp.welverix.views.SuggestDialog
import jp.welverix.views.VersionUpDialog
import jp.welverix.views.VersionUpSuggestDialog

import kotlin.concurrent.thread

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Implementing LocationChangeRequest lets outside code call request(), which starts the same
 * location permission flow as the GPS launch dialog.
 */
class BottomNavigationActivity : AppCompatActivity(), LocationChangeRequest {
    /**
     * Resolved on first access, which must come after setContentView in onCreate; before that
     * findViewById finds nothing and the !! throws.
     */
    private val bottomNavigation by lazy { findViewById<BottomNavigationView>(R.id.bottom_navigation)!! }
    private val maintenanceView by lazy { MaintenanceView(this) }
    private val attributeDialog by lazy { AttributeDialog(this) }
    /**
     * Inflated with the bar's first child as parent only for its layout params; attachToRoot is
     * false, so the view is not added to the bar here.
     */
    private val headlineBadge: View by lazy {
        LayoutInflater.from(this)
            .inflate(
                R.layout.view_bottom_navigation_badge,
                bottomNavigation.getChildAt(0) as ViewGroup,
                false
            )
    }
    /**
     * These five are set by initializeFragments and currentFragment by selectActiveFragment;
     * reading any of them before onCreate has run those throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var headlineParentFragment: BottomNavigationFragment
    private lateinit var breakingParentFragment: BottomNavigationFragment
    private lateinit var trainParentFragment: BottomNavigationFragment
    private lateinit var mapParentFragment: BottomNavigationFragment
    private lateinit var lifelineParentFragment: BottomNavigationFragment
    private lateinit var currentFragment: Fragment

    /**
     * Callbacks may arrive off the main thread, so all work moves to the UI thread; every path
     * ends by forcing the attribute dialog, after a toast on failure or after passing the area to
     * the headline tab on success.
     */
    private val prefectureListener = object : FusedLocationManager.PrefectureListener {
        override fun onLocationResult(
            prefecture: Prefecture,
            city: City,
            errorStringRes: Int?
        ) {
            L.d("FusedLocationManager onPrefectureResult prefecture: $prefecture")
            runOnUiThread {
                // The client is disconnected first, so each result ends the location connection
                // whether or not it succeeded.
                fusedLocationManager.disconnectClient()

                // A non-null error string wins over the prefecture check: its toast is shown and
                // the prefecture and city are ignored.
                errorStringRes?.let {
                    Toast.makeText(this@BottomNavigationActivity, this@BottomNavigationActivity.getText(it), Toast.LENGTH_SHORT).show()
                    attributeDialog.forceShowDialog()
                    return@runOnUiThread
                }

                // A prefecture equal to the default area code is treated as an unresolved location
                // and gets the unknown-location toast instead of being registered.
                if (prefecture.id == Const.DEFAULT_AREA_CODE) {
                    Toast.makeText(this@BottomNavigationActivity, this@BottomNavigationActivity.getText(R.string.gps_error_unknown), Toast.LENGTH_SHORT)
                        .show()
                    attributeDialog.forceShowDialog()
                    return@runOnUiThread
                }

                // The analytics event is only logged for a resolved area, with both ids sent as
                // strings.
                FirebaseAnalytics.getInstance(this@BottomNavigationActivity).logEvent(
                    "register_area_data",
                    Bundle().apply {
                        putString("prefecture", prefecture.id.toString())
                        putString("city", city.code)
                    })

                (headlineParentFragment as? HeadlineParentFragment)
                    ?.handleLocation(prefecture, city)
                attributeDialog.forceShowDialog()
            }
        }
    }
    /**
     * The listener uses this field only inside its callbacks, so declaring the field after the
     * listener is enough for it to be set when a result arrives.
     */
    private val fusedLocationManager: FusedLocationManager = FusedLocationManager(this, prefectureListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bottom_navigation)
        EventBus.getDefault().register(this)

        // A missing extra or one of another type falls back to the headline tab.
        val navigationType = intent.getSerializableExtra(ARGS_NAVIGATION) as? BottomNavigationType
            ?: BottomNavigationType.HEADLINE
        val topic = intent.extras?.get(ARGS_TOPIC) as? Topic
        val dialog = intent.extras?.get(ARGS_DIALOG) as? LaunchDialog
        // Tab fragments restored with a recreated activity are removed: the tabs are created anew
        // below and held in the fields.
        supportFragmentManager.beginTransaction().apply {
            supportFragmentManager.fragments.filterIsInstance<BottomNavigationFragment>().forEach { remove(it) }
        }.commit()
        // Order matters: the fields must exist before a tab is chosen, and the listeners are set
        // last so that setting selectedItemId during selection does not run fragmentTransaction
        // while currentFragment is still unset.
        initializeFragments()
        selectActiveFragment(navigationType)
        setupBottomNavigation()
        // A launch dialog is shown only when the intent carried one; the topic is used only by the
        // notification suggestion.
        dialog?.let {
            showLaunchDialog(it, topic)
        }
        initializeMediationAds()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        L.d("${BottomNavigationActivity::class.java.simpleName} onActivityResult requestCode: $requestCode, resultCode: $resultCode, data: $data")

        // A fragment's request comes back under a code of the activity result registry, above the
        // lower 16 bits; super hands it to the fragment under the fragment's own code.
        if (requestCode ushr 16 != 0) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        // 2000 is the request code of the app settings screen opened after a denied permission
        when (requestCode and 0xffff) {
            FusedLocationManager.LOCATION_SETTING_REQUEST_CODE, Const.UGC_POST_REQUEST_CODE, Const.STORAGE_SETTING_REQUEST_CODE -> {
                super.onActivityResult(requestCode, resultCode, data)
                return
            }
        }

        when (requestCode) {
            // The article result is forwarded to the headline tab under its own request code, so
            // that tab handles it as an article closed from its list.
            Const.OPEN_CONTENT_REQUEST_CODE -> {
                // An article opened from the headline tab and closed counts a read there.
                (currentFragment as? HeadlineParentFragment)
                    ?.onActivityResult(Const.ARTICLE_OPEN_REQUEST_CODE, resultCode, data)
                // At most one prompt follows an article: when the interview is due its flag is
                // saved and the event logged, otherwise the attribute dialog decides itself
                // whether to show.
                if (isNeedShowUserInterview()) {
                    PreferenceUtils.saveBoolean(
                        this,
                        Const.BooleanKeys.ALREADY_SHOWN_USER_INTERVIEW_DIALOG,
                        true
                    )
                    FirebaseAnalytics.getInstance(this).logEvent("user_interview", null)
                } else {
                    attributeDialog.showIfNeeded()
                }
            }
        }

        (headlineParentFragment as? HeadlineParentFragment)
            ?.sortTabsIfNeed()
        // Sorting above runs for every result that reaches here, but only RESULT_OK asks all five
        // tabs to refresh, each deciding from the request code; RESULT_CANCELED returns without
        // refreshing.
        when (resultCode) {
            Activity.RESULT_OK -> {
                headlineParentFragment.refreshIfNeed(requestCode)
                breakingParentFragment.refreshIfNeed(requestCode)
                trainParentFragment.refreshIfNeed(requestCode)
                lifelineParentFragment.refreshIfNeed(requestCode)
                mapParentFragment.refreshIfNeed(requestCode)
            }
            else -> return
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back leaves the activity only from the headline tab; on any other tab, setting
        // selectedItemId fires the item-selected listener, which switches to the headline tab.
        if (currentFragment is HeadlineParentFragment) {
            super.onBackPressed()
        } else {
            bottomNavigation.selectedItemId = R.id.navigation_headline
        }
    }

    override fun onPause() {
        super.onPause()
        // The maintenance view is removed while paused and rebuilt in onResume once remote config
        // is activated.
        maintenanceView.removeIfNeeded()
    }

    override fun onResume() {
        super.onResume()
        // The update runs in the callback, so it uses the values activated for this resume.
        activateFirebaseRemoteConfig { maintenanceView.update() }
    }

    /**
     * Fresh instances are made on every onCreate; restored copies were removed just before.
     */
    private fun initializeFragments() {
        headlineParentFragment = HeadlineParentFragment.newInstance()
        breakingParentFragment = BreakingParentFragment.newInstance()
        trainParentFragment = TrainParentFragment.newInstance()
        lifelineParentFragment = LifelineParentFragment.newInstance()
        mapParentFragment = MapParentFragment.newInstance()
    }

    private fun selectActiveFragment(navigationType: BottomNavigationType) {
        // CORONA maps to the map fragment. Setting selectedItemId here only moves the bar's
        // highlight, because the listeners are not yet attached.
        currentFragment = when (navigationType) {
            BottomNavigationType.HEADLINE -> {
                bottomNavigation.selectedItemId = R.id.navigation_headline
                headlineParentFragment
            }
            BottomNavigationType.BREAKING -> {
                bottomNavigation.selectedItemId = R.id.navigation_breaking
                breakingParentFragment
            }
            BottomNavigationType.TRAIN -> {
                bottomNavigation.selectedItemId = R.id.navigation_train
                trainParentFragment
            }
            BottomNavigationType.LIFELINE -> {
                bottomNavigation.selectedItemId = R.id.navigation_lifeline
                lifelineParentFragment
            }
            BottomNavigationType.CORONA -> {
                bottomNavigation.selectedItemId = R.id.navigation_corona
                mapParentFragment
            }
        }
        // Only the starting tab is added now; the others are added the first time they are
        // selected.
        supportFragmentManager.beginTransaction().apply {
            add(R.id.layout_container, currentFragment)
        }.commit()
    }

    private fun setupBottomNavigation() {
        // Returning false for an unknown menu id keeps the bar on its previous item; a known id
        // switches tabs and returns true.
        bottomNavigation.setOnNavigationItemSelectedListener { menuItem ->
            val selectedFragment = getBottomNavigationFragment(menuItem.itemId)
            selectedFragment?.let {
                fragmentTransaction(it)
            } ?: false
        }
        // Tapping the tab already shown does not switch fragments and instead tells that tab to
        // move back to its default position.
        bottomNavigation.setOnNavigationItemReselectedListener {
            val navFragment = getBottomNavigationFragment(it.itemId)
            navFragment?.moveDefaultPosition()
        }
    }

    private fun fragmentTransaction(selectedFragment: Fragment): Boolean {
        // The current tab is always hidden rather than removed, so each tab keeps its state; the
        // selected one is shown if already added, otherwise added to the container.
        supportFragmentManager.beginTransaction().apply {
            when {
                selectedFragment.isAdded -> {
                    hide(currentFragment)
                    show(selectedFragment)
                }
                !selectedFragment.isAdded -> {
                    hide(currentFragment)
                    add(R.id.layout_container, selectedFragment)
                }
            }
        }.commit()
        // The field changes at once, although commit only schedules the transaction.
        currentFragment = selectedFragment
        return true
    }

    @Suppress("DEPRECATION")
    private fun isNeedShowUserInterview(): Boolean {
        if (FirebaseRemoteConfig.getInstance().getBoolean(Const.RemoteConfigKeys.IS_TARGET_USER_INTERVIEW).not()) {
            L.d("user interview is disabled in remote-config")
            return false
        }

        if (PreferenceUtils.loadBoolean(this, Const.BooleanKeys.ALREADY_SHOWN_USER_INTERVIEW_DIALOG)) {
            L.d("user interview is already shown")
            return false
        }

        if (PreferenceUtils.loadInt(this, Const.IntegerKeys.ARTICLE_OPEN_COUNT) >= Configs.IntegerOf.UserInterviewCount.value) {
            L.d("launch user interview")
            return true
        }
        return false
    }

    private fun showLaunchDialog(dialog: LaunchDialog, topic: Topic?) {
        L.d(dialog.name)
        when (dialog) {
            LaunchDialog.GPS -> {
                // On dismissal the GPS onboarding is marked as shown before the permission request
                // starts, so it is stored even if the request is then refused.
                GPSDialog(this).show(DialogInterface.OnDismissListener {
                    L.d("MainActivity GPS dialog: $it")
                    PreferenceUtils.saveBoolean(
                        this,
                        Const.BooleanKeys.ALREADY_SHOWN_GPS_ONBOARDING,
                        true
                    )
                    requestLocationPermission()
                })
            }
            LaunchDialog.Review -> (ReviewDialog(this)).showReview()
            LaunchDialog.VersionUp -> (VersionUpDialog(this)).showDialog()
            LaunchDialog.NotificationSuggest -> {
                // With no topic the notification suggestion is skipped and nothing is shown.
                topic?.let {
                    (SuggestDialog(this)).showSuggest(it)
                }
            }
            LaunchDialog.VersionUpSuggest -> (VersionUpSuggestDialog(this)).showDialog()
            LaunchDialog.ForceVersionUp -> (ForceVersionUpDialog(this)).showDialog()
        }
    }

    private fun getBottomNavigationFragment(id: Int): BottomNavigationFragment? {
        // Both navigation listeners use this mapping; any other menu id yields null.
        return when (id) {
            R.id.navigation_headline -> headlineParentFragment
            R.id.navigation_breaking -> breakingParentFragment
            R.id.navigation_train -> trainParentFragment
            R.id.navigation_lifeline -> lifelineParentFragment
            R.id.navigation_corona -> mapParentFragment
            else -> null
        }
    }

    private fun initializeMediationAds() {
        val uid = PreferenceUtils.loadString(this, Const.StringKeys.AD_ID)
        // An empty stored string stands for no value and gives null; any other string goes to
        // valueOf, which throws IllegalArgumentException if it names no enum constant.
        val gender = PreferenceUtils
            .loadString(this, Const.StringKeys.GENDER)
            .let { if (it == "") null else Gender.valueOf(it) }
        val age = PreferenceUtils
            .loadString(this, Const.StringKeys.AGE)
            .let { if (it == "") null else Age.valueOf(it) }
        val attribute = Attribute(uid, gender, age)

        // Preferences are read on the calling thread and only the ad setup runs in the background
        // thread; the SDK is initialized before the mediation ad is set up and fetched.
        thread {
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
            MediationAdsManager.let {
                it.initializeMediationAd(this, attribute)
                it.fetchMediationAd()
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe
    fun onEvent(event: UpdateSessionEvent) {
        L.v("nid update session sessionId: ${event.sessionId}")
        RealmManager(this).clearAll()
        Glide.get(this).clearMemory()
    }

    /**
     * Entry point for LocationChangeRequest; it goes straight into the permission flow.
     */
    override fun request() {
        L.d("request")
        requestLocationPermission()
    }

    private fun requestLocationPermission() {
        // Three outcomes: granted connects the location client, whose result later reaches
        // prefectureListener; notGranted requests the permission, directly or after a rationale
        // dialog; denied offers the app settings screen.
        PermissionHandler.checkPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION,
            object : PermissionHandler.PermissionRequestCallback {
                override fun granted(permissionName: String) {
                    L.d("LocationRequestFragment checkLocationPermission granted")
                    fusedLocationManager.connectClient()
                }

                override fun notGranted(permissionName: String, isDenied: Boolean) {
                    L.d("LocationRequestFragment checkLocationPermission isDenied: $isDenied")

                    // request the permission directly
                    if (!isDenied) {
                        ActivityCompat.requestPermissions(
                            this@BottomNavigationActivity,
                            arrayOf(permissionName),
                            PermissionHandler.REQUEST_PERMISSION_RESULT_CODE
                        )
                        return
                    }

                    // explain why the permission is needed before requesting it
                    SimpleDialog(
                        this@BottomNavigationActivity,
                        Dialog.LocationUseRationale
                    ).show(
                        DialogInterface.OnClickListener { _, _ ->
                            ActivityCompat.requestPermissions(
                                this@BottomNavigationActivity,
                                arrayOf(permissionName),
                                PermissionHandler.REQUEST_PERMISSION_RESULT_CODE
                            )
                        },
                        DialogInterface.OnClickListener { _, _ ->
                            Toast.makeText(
                                this@BottomNavigationActivity,
                                resources.getString(R.string.gps_error_permission),
                                Toast.LENGTH_SHORT
                            ).show()
                        }, null, null)
                }

                // The system prompt is not requested here; the user is sent to the app details
                // settings or, on declining, shown a toast.
                override fun denied(permissionName: String) {
                    L.d("LocationRequestFragment checkLocationPermission denied")
                    // navigate to settings
                    SimpleDialog((this@BottomNavigationActivity), Dialog.LocationEnabledToSetting)
                        .show(
                            DialogInterface.OnClickListener { _, _ ->
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                    data = Uri.fromParts(
                                        "package",
                                        this@BottomNavigationActivity.packageName,
                                        null
                                    )
                                }
                                // This code is one that onActivityResult passes straight to super.
                                startActivityForResult(
                                    intent,
                                    FusedLocationManager.LOCATION_SETTING_REQUEST_CODE
                                )
                            },
                            DialogInterface.OnClickListener { _, _ ->
                                Toast.makeText(
                                    this@BottomNavigationActivity,
                                    resources.getString(R.string.gps_error_permission),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }, null, null)
                }
            })
    }

    /**
     * Results reaching the end of this method are logged, passed to the location manager and, when
     * denied, followed by the attribute dialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        L.d("${BottomNavigationActivity::class.java.simpleName} onRequestPermissionsResult requestCode: $requestCode, permissions: $permissions, grantResults: $grantResults")

        // As in onActivityResult, a fragment's request (a registry code above the lower 16 bits)
        // is passed to super so the fragment's own callback receives it.
        if (requestCode ushr 16 != 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }
        // Location and storage requests are passed to super as well.
        when (requestCode and 0xffff) {
            Const.LOCATION_PERMISSION_REQUEST_CODE, Const.STORAGE_PERMISSION_REQUEST_CODE -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                return
            }
        }

        // Only the first grant result is read; an empty array, as when a request is cancelled,
        // returns with nothing logged or forwarded.
        val grantResult = grantResults.firstOrNull() ?: return
        // Any result other than granted or denied is logged with an empty placement; for example a
        // single PERMISSION_DENIED logs "Negative".
        val placement = when (grantResult) {
            PackageManager.PERMISSION_GRANTED -> "Positive"
            PackageManager.PERMISSION_DENIED -> "Negative"
            else -> ""
        }
        AppLog.create(this)
            .setCategory(AppLogEventUtils.Category.Gps)
            .setName("complete")
            .setProperty("placement", placement)
            .build()

        // The location manager gets the request code and result to decide for itself whether to
        // start locating.
        fusedLocationManager.requestPermissionResult(requestCode, grantResult)
        // A refusal still moves on to the attribute dialog, as a failed location result does in
        // prefectureListener.
        if (grantResult == PackageManager.PERMISSION_DENIED) {
            attributeDialog.forceShowDialog()
        }
    }

    companion object {
        private const val ARGS_NAVIGATION = "navigation"
        private const val ARGS_TOPIC = "topic"
        private const val ARGS_DIALOG = "dialog"

        /**
         * Null topic or dialog values are still put as extras; the safe casts in onCreate read
         * them back as null, so no dialog is shown.
         */
        fun createIntent(
            context: Context,
            navigationType: BottomNavigationType,
            topic: Topic? = null,
            dialog: LaunchDialog? = null
        ): Intent {
            return Intent(context, BottomNavigationActivity::class.java).apply {
                putExtra(ARGS_NAVIGATION, navigationType)
                putExtra(ARGS_TOPIC, topic)
                putExtra(ARGS_DIALOG, dialog)
            }
        }
    }
}
