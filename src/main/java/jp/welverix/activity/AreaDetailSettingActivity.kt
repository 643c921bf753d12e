/*
 * Shows the prefectures of one Area in a vertical list and closes once a later screen confirms a
 * city choice. The Area arrives as an intent extra built by createIntent and is read lazily when
 * onCreate sets up the toolbar and list. A RESULT_OK reply for the city-change request code is
 * logged to Firebase Analytics, passed on as this screen's own result, and ends the activity. Each
 * onStart logs a screen view.
 */
package jp.welverix.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import jp.welverix.R
import jp.welverix.adapter.AreaDetailAdapter
import jp.welverix.model.Area
import jp.welverix.model.logs.AppLog
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.AreaUtils
import jp.welverix.util.CityCodeUtils
import jp.welverix.util.Const

class AreaDetailSettingActivity : AppCompatActivity() {

    /**
     * Read on first use, which is the toolbar title in initLayout; a missing extra or one that is
     * not an Area makes the cast throw there.
     */
    private val area: Area by lazy { intent.getSerializableExtra(ARG_AREA) as Area }

    private fun initLayout() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!.also {
            it.title = area.name
            it.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back)
        }
        setSupportActionBar(toolbar)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled reply or a different request code leaves this screen open with its result
        // untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == Const.CITY_CHANGE_REQUEST_CODE) {
            // Set before finish so whoever started this screen receives RESULT_OK.
            setResult(Activity.RESULT_OK)

            // 位置情報がセットされたログ送信
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle().apply {
                // Both values come from AreaUtils and CityCodeUtils rather than from the area
                // property.
                putString("prefecture", AreaUtils.currentArea(this@AreaDetailSettingActivity).toString())
                putString("city", CityCodeUtils.currentCityCodeFillCapital(this@AreaDetailSettingActivity))
            }
            firebaseAnalytics.logEvent("register_area_data", bundle)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_area_detail_setting)

        initLayout()

        val list = findViewById<RecyclerView>(R.id.list_area_detail)!!
        val adapter = AreaDetailAdapter(this, R.layout.list_area_detail_cell, area.prefectures)
        list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        list.adapter = adapter
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Fires for the toolbar back arrow set in initLayout; the result stays unset.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()

        // Placed in onStart, so the view is logged again each time the screen becomes visible.
        AppLog.create(this)
                .setCategory(AppLogEventUtils.Category.Screen)
                .setName("view")
                .setProperty("name", AreaDetailSettingActivity::class.java.simpleName)
                .build()
    }

    companion object {
        private const val ARG_AREA = "arg_area"

        /**
         * Stores area under ARG_AREA, the key the area property reads back with
         * getSerializableExtra.
         */
        fun createIntent(context: Context, area: Area): Intent {
            return Intent(context, AreaDetailSettingActivity::class.java).also {
                it.putExtra(ARG_AREA, area)
            }
        }
    }
}
