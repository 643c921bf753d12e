/*
 * Top-level settings screen whose list is built from preference headers loaded from XML, with
 * summaries filled in for the area and easter headers. Clicks on area, train and media headers
 * open their own activities. Taps on the easter header are counted and every seventh shows a popup
 * image. Other headers fall through to the base class, and switchToHeader opens
 * SettingContainerActivity instead of swapping a fragment in place. makeIntent can carry a header
 * id that onResume turns into an immediate jump, and onActivityResult removes that extra so coming
 * back does not jump again. RESULT_OK results are logged, passed on to this screen's caller, and
 * the headers are rebuilt.
 */
package jp.welverix.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.preference.PreferenceActivity
import android.text.Html
import android.view.Gravity
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.work.ExistingWorkPolicy
import androidx.work.impl.WorkManagerImpl
import jp.welverix.R
import jp.welverix.extensions.ensureSubscribeCodes
import jp.welverix.fragments.CategorySettingFragment
import jp.welverix.fragments.FeedbackSettingFragment
import jp.welverix.fragments.PushSettingFragment
import jp.welverix.fragments.ScheduleNotificationSettingFragment
import jp.welverix.fragments.SettingBlankFragment
import jp.welverix.fragments.WebFragment
import jp.welverix.logic.CityModuleManager
import jp.welverix.model.logs.AppLog
import jp.welverix.services.LogSubmitWorker
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.AreaUtils
import jp.welverix.util.CityCodeUtils
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils
import jp.welverix.util.ScreenUtils
import jp.welverix.util.TrainCodeUtils
import java.util.Random

class SettingsActivity : SettingActivity() {

    companion object {

        private const val NEXT_TRANSITION = "next_transition"
        /**
         * Tap count on the easter header that triggers the popup; with 7, taps 7, 14, 21 and so on
         * show it.
         */
        private const val EASTER_TRIGGER_COUNT = 7

        /**
         * Default for a missing NEXT_TRANSITION extra; it and makeIntent's default 0 match none of
         * the header ids in nextTransition, so nothing happens.
         */
        val INTENT_ERROR_ID = -1

        /**
         * The screen-view log is built when the intent is built, not when the activity appears.
         */
        fun makeIntent(context: Context, transition: Int = 0): Intent {
            return Intent(context, SettingsActivity::class.java).apply {
                putExtra(NEXT_TRANSITION, transition)
            }.also {
                AppLog.create(context).setCategory(AppLogEventUtils.Category.Screen).setName("view")
                        .setProperty("name", SettingsActivity::class.java.simpleName).build()
            }
        }
    }

    /**
     * Plain field, so the count resets to 0 whenever the activity is recreated.
     */
    private var easterCount = 0

    /**
     * Runs on every onResume. It is only safe because onActivityResult, which Android calls before
     * onResume on return, removes the extra; without that, the sub-screen would reopen at once.
     * The category, push and schedule branches open SettingContainerActivity through
     * onBuildStartFragmentIntent rather than switchToHeader.
     */
    private fun nextTransition(intent: Intent) {
        when (intent.getIntExtra(NEXT_TRANSITION, INTENT_ERROR_ID)) {
            R.id.pref_area -> {
                startActivityForResult(AreaSettingActivity.createIntent(applicationContext), Const.AREA_CHANGE_REQUEST_CODE)
            }
            R.id.pref_train -> {
                startActivityForResult(TrainSettingActivity.createIntent(applicationContext), Const.TRAIN_CHANGE_REQUEST_CODE)
            }
            R.id.pref_media -> {
                startActivityForResult(NewsTabListActivity.createIntent(applicationContext), Const.MEDIA_CHANGE_REQUEST_CODE)
            }
            R.id.pref_category -> {
                startActivityForResult(onBuildStartFragmentIntent(CategorySettingFragment::class.java.name, null,
                        R.string.setting_category_title, 0), Const.AREA_CHANGE_REQUEST_CODE)
            }
            R.id.pref_push -> {
                startActivityForResult(onBuildStartFragmentIntent(PushSettingFragment::class.java.name, null,
                        R.string.setting_prompt_notification_title, 0), Const.AREA_CHANGE_REQUEST_CODE)
            }
            R.id.pref_schedule_push -> {
                startActivityForResult(onBuildStartFragmentIntent(ScheduleNotificationSettingFragment::class.java.name, null,
                        R.string.setting_schedule_notification_title, 0), Const.AREA_CHANGE_REQUEST_CODE)
            }
        }
    }

    /**
     * Shows the no-area text for DEFAULT_AREA_CODE. Otherwise it joins prefecture and city names
     * with no separator: prefecture "A" and city "B" give "AB".
     */
    private fun updateAreaSummary(header: PreferenceActivity.Header) {
        val actCode = PreferenceUtils.loadInt(this, Const.IntegerKeys.AREA_CODE)
        if (actCode == Const.DEFAULT_AREA_CODE) {
            header.summary = getString(R.string.nothing_area_name)
        } else {
            val cityCode = CityCodeUtils.currentCityCodeFillCapital(this)
            val city = CityModuleManager(this).getCityFromCode(cityCode)
            val prefecture = AreaUtils.getPrefecture(city.prefectureCode)
            header.summary = prefecture.name + city.name
        }
    }

    private fun updateVersionSummary(header: PreferenceActivity.Header) {
        header.summary = getString(R.string.version)
    }

    /**
     * nextInt(size) gives 0 to 4 here, so each of the five drawables can be picked and the index
     * is never out of range.
     */
    private fun choiceMonaca(): Drawable? {
        val monacaResources = listOf(R.drawable.obj_setting_monacachan1, R.drawable.obj_setting_monacachan2,
                R.drawable.obj_setting_monacachan3, R.drawable.obj_setting_monacachan4, R.drawable.obj_setting_monacachan5)
        return applicationContext.getDrawable(monacaResources[Random().nextInt(monacaResources.size)])
    }

    /**
     * Full-screen popup with a white background centred on the decor view. It closes on a tap on
     * the image or, since outside touches are enabled, a touch outside it.
     */
    private fun showMonaca() {
        val imageView = ImageView(applicationContext)
        imageView.setImageDrawable(choiceMonaca())
        val popup = PopupWindow(applicationContext)
        popup.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        popup.contentView = imageView
        popup.width = ViewGroup.LayoutParams.MATCH_PARENT
        popup.height = ViewGroup.LayoutParams.MATCH_PARENT
        popup.isOutsideTouchable = true
        popup.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)

        imageView.setOnClickListener {
            popup.dismiss()
        }
    }

    /**
     * Header ids are Long, so the Int resource ids are widened before comparing. Headers other
     * than area and easter keep the summaries from the XML.
     */
    override fun onBuildHeaders(target: MutableList<PreferenceActivity.Header>) {
        super.onBuildHeaders(target)
        loadHeadersFromResource(R.xml.pref_headers, target)

        for (header in target) {
            when (header.id) {
                R.id.pref_area.toLong() -> {
                    updateAreaSummary(header)
                }
                R.id.pref_easter.toLong() -> {
                    updateVersionSummary(header)
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar()
        // Forces onBuildHeaders to run again, so summaries reflect stored preferences.
        invalidateHeaders()
        showBreadCrumbs(resources.getString(R.string.title_activity_settings), null)
    }

    /**
     * Whitelist of fragment class names the preference framework may instantiate; any other name
     * returns false.
     */
    override fun isValidFragment(fragmentName: String): Boolean {
        return SettingBlankFragment::class.java.name == fragmentName
                || PushSettingFragment::class.java.name == fragmentName
                || ScheduleNotificationSettingFragment::class.java.name == fragmentName
                || CategorySettingFragment::class.java.name == fragmentName
                || FeedbackSettingFragment::class.java.name == fragmentName
                || WebFragment::class.java.name == fragmentName
    }

    @Suppress("DEPRECATION")
    override fun onHeaderClick(header: PreferenceActivity.Header, position: Int) {
        when (header.id.toInt()) {
            R.id.pref_easter -> {
                easterCount++
                if (easterCount == EASTER_TRIGGER_COUNT) {
                    showMonaca()
                    AppLog.create(this).setCategory(AppLogEventUtils.Category.EasterEgg).setName("show")
                            .setProperty("type", "monacachan").build()
                    easterCount = 0
                }
            }
            R.id.pref_area -> {
                startActivityForResult(AreaSettingActivity.createIntent(applicationContext), Const.AREA_CHANGE_REQUEST_CODE)
                return
            }
            R.id.pref_train -> {
                startActivityForResult(TrainSettingActivity.createIntent(applicationContext), Const.TRAIN_CHANGE_REQUEST_CODE)
                return
            }
            R.id.pref_media -> {
                startActivityForResult(NewsTabListActivity.createIntent(applicationContext), Const.MEDIA_CHANGE_REQUEST_CODE)
                return
            }
        }
        super.onHeaderClick(header, position)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Only on extra-large tablets does home close this screen here; elsewhere the base class
        // handles it.
        if (ScreenUtils.isXLargeTablet(this) && id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Always false, so headers and fragment content are never shown side by side.
     */
    override fun onIsMultiPane(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        // REPLACE keeps a single pending LogSubmitWorker job under the class name, replacing any
        // earlier one each time the screen resumes.
        WorkManagerImpl.getInstance(this).enqueueUniqueWork(LogSubmitWorker::class.java.simpleName, ExistingWorkPolicy.REPLACE,
                LogSubmitWorker.createWorkRequest())
        nextTransition(intent)
        ensureSubscribeCodes()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // getIntent returns the same object on each call, so this removal stops the next onResume
        // from repeating the jump, whatever the result code.
        intent.removeExtra(NEXT_TRANSITION)
        if (resultCode == Activity.RESULT_OK) {
            // Passes success on to whoever started this screen.
            setResult(Activity.RESULT_OK)
            if (requestCode == Const.AREA_CHANGE_REQUEST_CODE) {
                // Logs the prefecture for the stored area code with the current city names.
                val code = PreferenceUtils.loadInt(this, Const.IntegerKeys.AREA_CODE)
                val action = AppLogEventUtils.Category.Area
                AppLog.create(this).setCategory(action).setName("setting")
                        .setProperty("area", AreaUtils.getPrefecture(code).name)
                        .setProperty("cities", CityCodeUtils.currentCityCodeNames(this)).build()
            } else if (requestCode == Const.TRAIN_CHANGE_REQUEST_CODE) {
                val property = TrainCodeUtils.currentTrainCodeNames(this)
                val action = AppLogEventUtils.Category.Train
                AppLog.create(this).setCategory(action).setName("setting")
                        .setProperty("train", property).build()
            }

            // Rebuilds headers so the area summary shows the new selection before super handles
            // the result.
            invalidateHeaders()
            super.onActivityResult(requestCode, resultCode, data)
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * header.fragment!! throws for a header without a fragment. The title resource and fragment
     * arguments are forwarded unchanged.
     */
    override fun switchToHeader(header: PreferenceActivity.Header) {
        val title = header.titleRes
        val name = header.fragment!!
        startActivity(SettingContainerActivity.createIntent(this, title, name, header.fragmentArguments))
    }

    private fun setupActionBar() {
        // Without a support action bar the setup is skipped entirely.
        val actionBar = getSupportActionBar() ?: return
        actionBar.elevation = 0.0f
        actionBar.setDisplayHomeAsUpEnabled(true)
        // Wraps the existing title in an HTML font tag so the action bar draws it in that colour;
        // the deprecated one-argument fromHtml is used.
        actionBar.title = Html.fromHtml("<font color='#000000'>" + actionBar.title + "</font>")
    }
}
