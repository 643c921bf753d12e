/*
 * Shows the area settings list and acts on taps on its rows. A region row opens the detail screen.
 * The location row checks fine-location permission, then asks FusedLocationManager for the current
 * place. The subscription row writes push preferences, and the reset row clears the saved area.
 * The saved area and city codes loaded in onCreate are copied to the OLD_ keys before any change,
 * and RESULT_OK tells the caller that the area changed. The local push flag is read in onResume
 * and compared in onPause to subscribe to or unsubscribe from the local topic. Permission and
 * activity results are passed on to fusedLocationManager.
 */
package jp.welverix.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.adapter.AreaSectionAdapter
import jp.welverix.cell.setting.SettingClickListener
import jp.welverix.logic.FusedLocationManager
import jp.welverix.logic.PermissionHandler
import jp.welverix.logic.topics.PushSubscribeManager
import jp.welverix.model.City
import jp.welverix.model.Dialog
import jp.welverix.model.Prefecture
import jp.welverix.model.logs.AppLog
import jp.welverix.model.topics.FCMTopic
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.AreaUtils
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils
import jp.welverix.views.ClickableInterface
import jp.welverix.views.SimpleDialog

class AreaSettingActivity : AppCompatActivity(), ClickableInterface {

    /**
     * Built lazily on first use in onCreate; its click listener decides what to do from the row
     * type.
     */
    private val adapter: AreaSectionAdapter by lazy {
        AreaSectionAdapter(this, object : SettingClickListener<AreaSectionAdapter.ITEM_TYPE> {
            override fun <V> click(position: Int, type: AreaSectionAdapter.ITEM_TYPE, value: V) {
                when (type) {
                    AreaSectionAdapter.ITEM_TYPE.地域セル -> {
                        // Subtracting ADJUST_CELL_SIZE skips the rows above the region rows, so
                        // the list position becomes the index AreaUtils.getArea takes.
                        val area = AreaUtils.getArea(position - AreaSectionAdapter.ADJUST_CELL_SIZE)
                        val intent = AreaDetailSettingActivity.createIntent(this@AreaSettingActivity, area)
                        // The detail screen's answer comes back in onActivityResult under
                        // AREA_CHANGE_REQUEST_CODE.
                        startActivityForResult(intent, Const.AREA_CHANGE_REQUEST_CODE)
                    }
                    AreaSectionAdapter.ITEM_TYPE.位置情報セル -> {
                        // A tap that isClickable rejects ends here, so quick repeated taps do not
                        // start more permission checks.
                        if (!isClickable(SystemClock.elapsedRealtime())) {
                            return
                        }

                        PermissionHandler.checkPermission(this@AreaSettingActivity, Manifest.permission.ACCESS_FINE_LOCATION, object : PermissionHandler.PermissionRequestCallback {
                            override fun granted(permissionName: String) {
                                // Once connected, the location answer arrives through
                                // prefectureListener, not here.
                                fusedLocationManager.connectClient()
                            }

                            override fun denied(permissionName: String) {
                                // Positive button opens this app's system settings page; that
                                // result is passed to fusedLocationManager in onActivityResult.
                                // Negative button only shows the permission error toast.
                                SimpleDialog(this@AreaSettingActivity, Dialog.LocationEnabledToSetting)
                                    .show(DialogInterface.OnClickListener { _, _ ->
                                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                            .apply { data = Uri.fromParts("package", this@AreaSettingActivity.packageName, null) }
                                        startActivityForResult(intent, FusedLocationManager.LOCATION_SETTING_REQUEST_CODE)
                                    }, DialogInterface.OnClickListener { _, _ ->
                                        Toast.makeText(this@AreaSettingActivity, resources.getString(R.string.gps_error_permission), Toast.LENGTH_SHORT).show()
                                    }, null, null)
                            }

                            override fun notGranted(permissionName: String, neverAsk: Boolean) {
                                // When neverAsk is false the system prompt is shown at once.
                                // Otherwise a rationale dialog comes first. Either prompt answers
                                // in onRequestPermissionsResult.
                                if (!neverAsk) {
                                    ActivityCompat.requestPermissions(this@AreaSettingActivity, arrayOf(permissionName), PermissionHandler.REQUEST_PERMISSION_RESULT_CODE)
                                } else {
                                    SimpleDialog(this@AreaSettingActivity, Dialog.LocationUseRationale)
                                        .show(DialogInterface.OnClickListener { _, _ ->
                                            ActivityCompat.requestPermissions(this@AreaSettingActivity, arrayOf(permissionName), PermissionHandler.REQUEST_PERMISSION_RESULT_CODE)
                                        }, DialogInterface.OnClickListener { _, _ ->
                                            Toast.makeText(this@AreaSettingActivity, resources.getString(R.string.gps_error_permission), Toast.LENGTH_SHORT).show()
                                        }, null, null)
                                }
                            }
                        })
                    }
                    AreaSectionAdapter.ITEM_TYPE.購読セル -> {
                        (value as Boolean?)?.also {
                            // Turning area notifications on also turns on general push. Turning
                            // them off leaves general push as it was.
                            if (it) {
                                // 地域の通知をオンにしたらプッシュ通知もオンにする
                                PreferenceUtils.saveBoolean(this@AreaSettingActivity, Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH, it)
                            }

                            // onPause compares this local flag with subscribeStatus to decide the
                            // topic change.
                            PreferenceUtils.saveBoolean(this@AreaSettingActivity, Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_LOCAL, it)
                        }
                    }
                    AreaSectionAdapter.ITEM_TYPE.初期化セル -> {
                        // The current codes are kept under the OLD_ keys before the current keys
                        // are removed, so the previous area can still be read.
                        PreferenceUtils.saveInt(this@AreaSettingActivity, Const.IntegerKeys.OLD_AREA_CODE, currentAreaCode)
                        PreferenceUtils.remove(this@AreaSettingActivity, Const.IntegerKeys.AREA_CODE)
                        PreferenceUtils.saveString(this@AreaSettingActivity, Const.StringKeys.OLD_CITY_CODE, currentCityCode)
                        PreferenceUtils.remove(this@AreaSettingActivity, Const.StringKeys.CITY_CODE)
                        val message = resources.getString(R.string.nothing_area_name)
                        Toast.makeText(this@AreaSettingActivity, resources.getString(R.string.area_changed_text, message), Toast.LENGTH_SHORT).show()
                        // RESULT_OK is set only if an area had been set, meaning the code differs
                        // from DEFAULT_AREA_CODE. Clearing an empty area finishes without
                        // reporting a change.
                        if (currentAreaCode != Const.DEFAULT_AREA_CODE) {
                            setResult(Activity.RESULT_OK)
                        }
                        finish()
                    }
                    else -> {
                    }
                }
            }
        })
    }

    private val prefectureListener = object : FusedLocationManager.PrefectureListener {
        // Called by FusedLocationManager; the body runs on the UI thread because it shows toasts
        // and finishes the activity.
        override fun onLocationResult(prefecture: Prefecture, city: City, errorResourceId: Int?) {
            runOnUiThread {
                // A reported error wins over the prefecture and city values, and nothing is saved.
                if (errorResourceId != null) {
                    Toast.makeText(this@AreaSettingActivity, resources.getString(errorResourceId), Toast.LENGTH_SHORT).show()
                    return@runOnUiThread
                }

                // A prefecture whose id equals DEFAULT_AREA_CODE means the place could not be
                // resolved, so nothing is saved.
                if (prefecture.id == Const.DEFAULT_AREA_CODE) {
                    // エラー
                    Toast.makeText(this@AreaSettingActivity, resources.getString(R.string.gps_error_unknown), Toast.LENGTH_SHORT).show()
                    return@runOnUiThread
                }

                PreferenceUtils.saveInt(this@AreaSettingActivity, Const.IntegerKeys.OLD_AREA_CODE, currentAreaCode)
                // The area code is taken from city.prefectureCode, not from prefecture.id.
                PreferenceUtils.saveInt(this@AreaSettingActivity, Const.IntegerKeys.AREA_CODE, city.prefectureCode)
                PreferenceUtils.saveString(this@AreaSettingActivity, Const.StringKeys.OLD_CITY_CODE, currentCityCode)
                PreferenceUtils.saveString(this@AreaSettingActivity, Const.StringKeys.CITY_CODE, city.code)

                Toast.makeText(this@AreaSettingActivity, resources.getString(R.string.area_changed_text, prefecture.name + city.name), Toast.LENGTH_SHORT).show()
                // Compared by city code. Locating into the city already saved finishes without
                // RESULT_OK, so the caller sees no change.
                if (currentCityCode != city.code) {
                    setResult(Activity.RESULT_OK)
                }
                finish()
            }
        }
    }

    /**
     * Property initializers run in order, so prefectureListener is already assigned when it is
     * passed here.
     */
    private val fusedLocationManager = FusedLocationManager(this, prefectureListener)
    /**
     * Value of the local push flag when the screen last resumed.
     */
    private var subscribeStatus = false
    /**
     * Area and city codes loaded in onCreate; they become the OLD_ values when the area changes.
     */
    private var currentAreaCode: Int = 0
    private var currentCityCode: String = ""

    /**
     * Field required by ClickableInterface, set to the time the activity was created.
     */
    override var lastClickTime: Long = SystemClock.elapsedRealtime()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_area_setting)

        initToolbar()

        currentAreaCode = PreferenceUtils.loadInt(this, Const.IntegerKeys.AREA_CODE)
        currentCityCode = PreferenceUtils.loadString(this, Const.StringKeys.CITY_CODE)

        findViewById<RecyclerView>(R.id.list_area)!!.apply {
            layoutManager = LinearLayoutManager(applicationContext)
            adapter = this@AreaSettingActivity.adapter
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // A cancelled request gives an empty array and is ignored. Only the first grant result is
        // passed on, matching the single permission requested.
        if (grantResults.any()) {
            fusedLocationManager.requestPermissionResult(requestCode, grantResults.first())
        }
    }

    override fun onResume() {
        super.onResume()

        // An absent key counts as subscribed (true), the same default onPause uses.
        subscribeStatus = PreferenceManager.getDefaultSharedPreferences(this)
            .getBoolean(Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_LOCAL, true)
    }

    override fun onPause() {
        super.onPause()

        val changeSubscribeStatus = PreferenceManager.getDefaultSharedPreferences(this)
            .getBoolean(Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_LOCAL, true)
        // The topic is changed and logged only when the flag differs from the value at resume, so
        // leaving without a toggle does nothing.
        if (subscribeStatus != changeSubscribeStatus) {
            val subscribeManager = PushSubscribeManager(this)
            if (changeSubscribeStatus) {
                subscribeManager.subscribeTopic(FCMTopic.Local.topic)
            } else if (!changeSubscribeStatus) {
                subscribeManager.unsubscribeTopic(FCMTopic.Local.topic)
            }

            AppLog.create(this)
                .setCategory(AppLogEventUtils.Category.Area)
                .setName("push")
                .setProperty("subscribe", changeSubscribeStatus)
                .build()
        }
    }

    override fun onDestroy() {
        // Disconnected before super.onDestroy, so no location request outlives the screen.
        fusedLocationManager.disconnectClient()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        // Logs a screen view each time the activity starts, including returns from other screens.
        AppLog.create(this).setCategory(AppLogEventUtils.Category.Screen).setName("view")
            .setProperty("name", AreaSettingActivity::class.java.simpleName)
            .build()
    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar)!!.also {
            it.setTitle(R.string.setting_area)
            it.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back))
            setSupportActionBar(it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to fusedLocationManager first, whatever its request code, so it can
        // handle the settings-screen return.
        fusedLocationManager.activityResult(requestCode, resultCode)

        // The detail screen changed the area; pass RESULT_OK on to this screen's caller and close.
        if (resultCode == Activity.RESULT_OK && requestCode == Const.AREA_CHANGE_REQUEST_CODE) {
            // 地域が変更された
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object {
        /**
         * Callers start this screen with this intent; it takes no extras.
         */
        fun createIntent(context: Context): Intent = Intent(context, AreaSettingActivity::class.java)
    }
}
