/*
 * Runs the push-notification settings screen, keeping the master push switch consistent with the
 * per-topic switches and handing topic subscriptions to PushSubscribeManager when the screen
 * pauses. onStart reads the master flag, sets up the earthquake intensity list and fills
 * subscribeTopicMap from pushMap(). onSharedPreferenceChanged then updates that map and the
 * switches as the user toggles them, and onPause merges the earthquake topics in and calls
 * ensureSubscribe. On Android O and later, the vibration and sound rows are replaced by a link to
 * the system channel settings.
 */
package jp.welverix.fragments

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.RingtonePreference
import android.preference.SwitchPreference
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog

import jp.welverix.R
import jp.welverix.logic.topics.PushSubscribeManager
import jp.welverix.model.logs.AppLog
import jp.welverix.model.topics.FCMTopic
import jp.welverix.model.topics.KeyType
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const
import jp.welverix.util.Const.BooleanKeys
import jp.welverix.util.Const.StringKeys
import jp.welverix.util.FileUtils
import jp.welverix.util.PreferenceUtils
import jp.welverix.util.ScreenUtils

class PushSettingFragment : BaseSettingFragment() {
    /**
     * Created in onStart, so the change callbacks and onPause depend on onStart having run first.
     */
    private lateinit var pushSubscribeManager: PushSubscribeManager
    /**
     * Topic-to-enabled map sent to ensureSubscribe in onPause; checkSubscribeStatus, turnSwitch
     * and the dialog's negative button edit it in place.
     */
    private lateinit var subscribeTopicMap: HashMap<FCMTopic, Boolean>
    /**
     * Last known master switch value, compared with the new value to spot a true-to-false change.
     */
    private var pushEnable: Boolean = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The title is only set when the screen is not an extra-large tablet.
        if (!ScreenUtils.isXLargeTablet(activity))
            activity.title = getString(R.string.setting_prompt_notification_title)
        // onActivityCreated runs before onStart, so the pushEnable fallback read inside
        // ensureUIStatus is still the field's initial false here.
        ensureUIStatus()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ensureStylePreference()
        else
            setupRingtone(preferenceManager.sharedPreferences)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The preferences are inflated here, before onActivityCreated and onStart look them up
        // with findPreference.
        addPreferencesFromResource(R.xml.pref_notification)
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
        // The saved master flag falls back to the field when the key is absent.
        val pushEnable = preferenceManager.sharedPreferences.getBoolean(BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH, this.pushEnable)
        // Earthquake intensity
        val listPref = findPreference(StringKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE_INTENSITY) as ListPreference
        // The list value is one of the FCMTopic names that initEarthquakeIntensity set as entry
        // values.
        val topic = FCMTopic.fromTopicName(listPref.value)
        val map = pushSubscribeManager.shouldSubscribeEarthquakes(activity, topic, pushEnable)
        // putAll overwrites only the earthquake entries that the manager returns, and the other
        // topics keep their toggled state.
        subscribeTopicMap.putAll(map)
        pushSubscribeManager.ensureSubscribe(subscribeTopicMap, pushEnable, false)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Greys or restores the intensity row title to match the earthquake switch.
        if (key == BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE) {
            updateEarthquakeIntensityText(sharedPreferences)
        }
        if (key == BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH) {
            val pushEnable = preferenceManager.sharedPreferences.getBoolean(BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH, this.pushEnable)
            // Sets every Boolean topic switch and the earthquake switch to the new master value.
            turnSwitch(pushEnable)
            // 通知がtrue -> falseの場合ダイアログ表示
            if (this.pushEnable && !pushEnable)
                showDialog()
            this.pushEnable = pushEnable
        } else {
            // Any other key is treated as a per-topic toggle.
            checkSubscribeStatus(key)
        }
    }

    override fun onStart() {
        super.onStart()
        AppLog.create(activity)
                .setCategory(AppLogEventUtils.Category.Screen)
                .setName("view")
                .setProperty("name", PushSettingFragment::class.java.simpleName)
                .build()

        val sharedPreferences = preferenceManager.sharedPreferences
        // When the key has never been saved, push counts as enabled.
        pushEnable = sharedPreferences.getBoolean(BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH, true)
        setupEarthquake(sharedPreferences)
        pushSubscribeManager = PushSubscribeManager(activity)
        // The map is rebuilt from the manager on each start and replaces whatever the previous
        // visit left in it.
        subscribeTopicMap = pushSubscribeManager.pushMap()
    }

    /**
     * Flips the map entry whose keyName matches the changed key, rather than rereading it from
     * preferences. It then unchecks the master switch when the earthquake switch is off and no
     * Boolean topic is on. For example, with earthquake off and only topic A on, turning A off
     * flips A to false, nothing else is true, and the master switch goes off. This method never
     * turns the master switch on.
     */
    private fun checkSubscribeStatus(key: String?) {
        var turnOff = !preferenceManager.sharedPreferences.getBoolean(BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE, pushEnable)
        for (topic in FCMTopic.values()) {
            if (topic.keyType() == KeyType.Boolean) {
                // getValue throws when the topic is missing, so pushMap() must hold an entry for
                // every Boolean-keyed topic.
                var enable = subscribeTopicMap.getValue(topic)
                if (topic.keyName == key) {
                    enable = !enable
                    subscribeTopicMap[topic] = enable
                }
                if (enable)
                    turnOff = false
            }
        }
        if (turnOff) {
            (preferenceManager.findPreference(BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH) as SwitchPreference).isChecked = false
        }
    }

    private fun ensureStylePreference() {
        val category = findPreference(Const.NOTIFICATION_STYLE_CATEGORY) as PreferenceCategory
        // On O and later, per-notification vibration and sound are controlled by the channel, so
        // these rows are removed.
        category.removePreference(findPreference(BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_VIBRATION))
        category.removePreference(findPreference(BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_SOUND))
        val preference = Preference(activity)
        preference.title = activity.getString(R.string.setting_push_breaking_detail_title)
        preference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(clickedPreference: Preference): Boolean {
                val intent = Intent()
                // This is the value of Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, and the
                // extras open the breaking-news channel of this package.
                intent.action = "android.settings.CHANNEL_NOTIFICATION_SETTINGS"
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, preference.context.packageName)
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, Const.NOTIFICATION_BREAKING_CHANNEL)
                preference.context.startActivity(intent)
                return true
            }
        }
        category.addPreference(preference)
    }

    private fun ensureUIStatus() {
        // The master switch is saved and shown as on if the earthquake switch is on or any Boolean
        // topic is saved as true. Otherwise it is saved and shown as off.
        var turnOff = false
        if (!preferenceManager.sharedPreferences.getBoolean(BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE, pushEnable))
            turnOff = true
        for (topic in FCMTopic.values()) {
            if (topic.keyType() == KeyType.Boolean) {
                if (PreferenceUtils.loadBoolean(activity, topic.keyName))
                    turnOff = false
            }
        }
        val switch = preferenceManager.findPreference(BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH) as SwitchPreference
        if (turnOff) {
            PreferenceUtils.saveBoolean(activity, BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH, false)
            switch.isChecked = false
        } else {
            PreferenceUtils.saveBoolean(activity, BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH, true)
            switch.isChecked = true
        }
    }

    private fun getRingtoneName(uriString: String?): String {
        // Silent
        if (TextUtils.isEmpty(uriString)) {
            return getString(R.string.setting_push_sound_label_silent)
        }
        var uri = Uri.parse(uriString)
        val ringtone = RingtoneManager.getRingtone(activity, uri)
        // A URI that RingtoneManager cannot resolve yields an empty summary.
        return ringtone?.getTitle(activity) ?: ""
    }

    private fun initEarthquakeIntensity(listPref: ListPreference, res: Bundle) {
        // The label for each of the four topic names is looked up in the bundle under that name,
        // so entries and entryValues keep the same order. A missing key gives a null label.
        val entryValues = arrayOf<CharSequence>(FCMTopic.Earthquake_S.name,
                FCMTopic.Earthquake_L.name,
                FCMTopic.Earthquake_4.name,
                FCMTopic.Earthquake_3.name)
        val entries = ArrayList<String?>(4)
        for (i in 0..3) {
            entries.add(res.getString(entryValues[i].toString()))
        }
        listPref.entries = entries.toTypedArray()
        listPref.entryValues = entryValues
    }

    /**
     * Returns true when any topic whose key type is not Boolean is enabled in the map, and
     * Boolean-keyed topics are skipped.
     */
    private fun isEarthquakeEnable(map: HashMap<FCMTopic, Boolean>): Boolean {
        for ((k, v) in map) {
            if (k.keyType() == KeyType.Boolean)
                continue
            if (v) {
                return true
            }
        }
        return false
    }

    private fun setupEarthquake(sharedPreferences: SharedPreferences) {
        // Earthquake intensity
        val listPref = findPreference(StringKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE_INTENSITY) as ListPreference
        val res = FileUtils.getResourcesExtras(resources, R.xml.intensity)
        initEarthquakeIntensity(listPref, res)
        // The entry is empty when the saved value matches none of the entry values. In that case
        // Earthquake_S is saved, selected and shown as the default.
        if (!TextUtils.isEmpty(listPref.getEntry())) {
            listPref.setSummary(listPref.entry)
        } else {
            val defaultValue = FCMTopic.Earthquake_S.name
            preferenceManager.sharedPreferences.edit().putString(StringKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE_INTENSITY, defaultValue).apply()
            listPref.value = defaultValue
            // This throws if the bundle has no label for the default topic name.
            listPref.summary = res.getString(defaultValue)!!
        }
        updateEarthquakeIntensityText(sharedPreferences)
        listPref.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                (preference as ListPreference).setSummary(res.getString(newValue as String))
                return true
            }
        }
    }

    private fun setupRingtone(sharedPreferences: SharedPreferences) {
        val pref = findPreference(BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_SOUND) as RingtonePreference
        // The summary is filled only once a sound has been saved, so the XML summary stays until
        // then.
        if (sharedPreferences.contains(BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_SOUND)) {
            pref.summary = getRingtoneName(sharedPreferences.getString(BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_SOUND, ""))
        }
        pref.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                preference.setSummary(getRingtoneName(newValue.toString()))
                return true
            }
        }
    }

    /**
     * The positive button has no listener, so it just closes and push stays off. The negative
     * button turns the master switch back on and restores each Boolean topic's switch and map
     * entry from pushMap(). The earthquake switch comes back on if any non-Boolean topic is
     * enabled there.
     */
    private fun showDialog() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.push_confirm_title))
        builder.setMessage(getString(R.string.push_confirm_message))
        builder.setPositiveButton(getString(R.string.push_confirm_ok), null)
        builder.setNegativeButton(getString(R.string.push_confirm_ng), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                (preferenceManager.findPreference(BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH) as SwitchPreference).isChecked = true
                val map = pushSubscribeManager.pushMap()
                for (topic in FCMTopic.values()) {
                    if (topic.keyType() == KeyType.Boolean) {
                        val pref = preferenceManager.findPreference(topic.keyName) as SwitchPreference
                        val enable = map.getValue(topic)
                        pref.isChecked = enable
                        subscribeTopicMap[topic] = enable
                    }
                }
                val pref = preferenceManager.findPreference(BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE) as SwitchPreference
                pref.isChecked = isEarthquakeEnable(map)
            }
        })
        builder.create().show()
    }

    private fun turnSwitch(pushEnable: Boolean) {
        for (topic in FCMTopic.values()) {
            if (topic.keyType() == KeyType.Boolean) {
                val pref = preferenceManager.findPreference(topic.keyName) as SwitchPreference
                // Every Boolean topic copies the master value, so turning push on re-enables all
                // of them.
                val enable = pushEnable
                pref.isChecked = enable
                subscribeTopicMap[topic] = enable
            }
        }
        val pref = preferenceManager.findPreference(BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE) as SwitchPreference
        pref.isChecked = pushEnable
    }

    private fun updateEarthquakeIntensityText(sharedPreferences: SharedPreferences) {
        val isChecked = sharedPreferences.getBoolean(BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE, true)
        val listPref = findPreference(StringKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE_INTENSITY) as ListPreference
        // String concatenation uses the title's plain text, so calling this more than once
        // replaces the colour tag instead of nesting it.
        val normal = "<font color='#000000'>" + listPref.title + "</font>"
        val disabled = "<font color='#B8B8B8'>" + listPref.title + "</font>"
        if (isChecked) {
            // From Android N the flagged fromHtml overload is used, and older versions fall back
            // to the deprecated one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                listPref.title = Html.fromHtml(normal, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION") listPref.title = Html.fromHtml(normal)
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                listPref.title = Html.fromHtml(disabled, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION") listPref.title = Html.fromHtml(disabled)
            }
        }
    }
}
