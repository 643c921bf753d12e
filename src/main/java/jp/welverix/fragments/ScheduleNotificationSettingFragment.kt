/*
 * Settings screen for schedule push notifications that keeps a master on/off flag and four
 * per-slot switches in step, then hands the resulting state to SchedulePushSubscribeManager.
 * onCreate inflates the preference XML, and onStart reads the master flag, treating a missing
 * value as on. onSharedPreferenceChanged updates the flag, the switches and an in-memory topic
 * map. onPause passes that map and flag to the manager. On Android O and later, onActivityCreated
 * also adds a link to the system settings page for the schedule notification channel.
 */
package jp.welverix.fragments

import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.SwitchPreference
import android.provider.Settings
import android.view.MenuItem

import jp.welverix.R
import jp.welverix.logic.topics.SchedulePushSubscribeManager
import jp.welverix.model.logs.AppLog
import jp.welverix.model.topics.ScheduleTopic
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils
import jp.welverix.util.ScreenUtils

class ScheduleNotificationSettingFragment : BaseSettingFragment() {

    /**
     * Master enable flag, shared by onStart (which loads it), onSharedPreferenceChanged (which
     * updates it) and onPause (which sends it to the manager).
     */
    private var scheduleEnable: Boolean = false
    /**
     * Lazy, so the manager is only built on first use in onPause, when the fragment already has
     * its activity.
     */
    private val schedulePushSubscribeManager by lazy { SchedulePushSubscribeManager(activity) }
    /**
     * Built on first access from the saved values, then changed in place by
     * onSharedPreferenceChanged and read in onPause.
     */
    private val scheduleTopicMap by lazy { initializeTopicMap() }

    /**
     * Only called on API 26+ because notification channels, and the channel settings action, exist
     * only from Android O.
     */
    private fun ensureStylePreference() {
        val category = PreferenceCategory(activity).apply {
            title = activity.getString(R.string.setting_push_vibration_title)
            preferenceScreen.addPreference(this)
        }
        Preference(activity).also { detail ->
            detail.title = activity.getString(R.string.setting_push_schedule_detail_title)
            // Opens the system page for the app's schedule channel, identified by package name
            // plus channel id; returning true marks the click as handled.
            detail.setOnPreferenceClickListener {
                Intent().also { intent ->
                    intent.action = Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, it.context.packageName)
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, Const.NOTIFICATION_SCHEDULE_CHANNEL)
                    it.context.startActivity(intent)
                }
                true
            }
            category.addPreference(detail)
        }
    }

    private fun initializeTopicMap(): HashMap<ScheduleTopic, Boolean> {
        return mutableMapOf<ScheduleTopic, Boolean>().also { result ->
            ScheduleTopic.values().filterIndexed { i, _ -> i < 4 }.forEach { type ->
                val saveValue =
                    PreferenceUtils.loadBoolean(activity, type.keyName)
                // The map is then copied into a HashMap to match the declared return type.
                result[type] = saveValue
            }
        }.let { HashMap(it) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The title is set only on devices that ScreenUtils does not report as extra-large
        // tablets.
        if (!ScreenUtils.isXLargeTablet(activity)) {
            activity.title = getString(R.string.setting_schedule_notification_title)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureStylePreference()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addPreferencesFromResource(R.xml.pref_schedule_notification)
        setHasOptionsMenu(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity.finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        schedulePushSubscribeManager.ensureSubscribes(scheduleTopicMap, scheduleEnable)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        val morning = preferenceManager.findPreference(Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS_MORNING) as SwitchPreference
        val afternoon = preferenceManager.findPreference(Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS_AFTERNOON) as SwitchPreference
        val evening = preferenceManager.findPreference(Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS_EVENING) as SwitchPreference
        val night = preferenceManager.findPreference(Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS_NIGHT) as SwitchPreference
        // The four slot switches are grouped so they can be set together and checked with any().
        val preferenceSet = mutableSetOf(morning, afternoon, evening, night)
        val morningValue = morning.isChecked
        val savedMorningValue = PreferenceUtils.loadBoolean(activity, ScheduleTopic.Morning.keyName)
        when (key) {
            // TurnOff/Onすべての通知設定
            Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS -> {
                // Falls back to the current field value if the key has no stored value.
                scheduleEnable = preferenceManager.sharedPreferences.getBoolean(
                    Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS,
                    scheduleEnable
                )
                // associateWithTo writes back into the same map, overwriting every existing key,
                // so all topics take the master value.
                scheduleTopicMap.keys.associateWithTo(scheduleTopicMap) { scheduleEnable }
                // Each setChecked persists its value, which can call this method again with that
                // slot's key and land in the else branch.
                preferenceSet.forEach { it.isChecked = scheduleEnable }
            }
            // 各時間設定の変化に応じて
            else -> {
                // If a slot changed and at least one slot is still on, only the topic whose
                // keyName equals the key is refreshed; for example, turning off Night while
                // Morning is on sets just that entry to false.
                val atLeastOneOn = preferenceSet.any { it.isChecked }
                if (atLeastOneOn) {
                    scheduleTopicMap.keys.forEach {
                        if (it.keyName == key) {
                            scheduleTopicMap[it] = PreferenceUtils.loadBoolean(activity, key)
                        }
                    }
                } else {
                    // When all four slots are off, the master switch is turned off as well, and
                    // every topic plus scheduleEnable become false.
                    val switch = preferenceManager.findPreference(Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS) as SwitchPreference
                    switch.isChecked = false
                    scheduleTopicMap.keys.associateWithTo(scheduleTopicMap) { false }
                    scheduleEnable = false
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Logs a screen "view" event named after this class each time the fragment starts.
        AppLog.create(activity)
            .setCategory(AppLogEventUtils.Category.Screen)
            .setName("view")
            .setProperty("name", ScheduleNotificationSettingFragment::class.java.simpleName)
            .build()

        // Defaults to true, so an unset master preference counts as enabled.
        scheduleEnable = preferenceManager.sharedPreferences.getBoolean(
            Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS,
            true
        )
    }
}
