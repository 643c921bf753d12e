/*
 * Runs one-time preference and push-topic migrations after an app update. apply() clears the
 * update-suggestion flag and, for versionCodes outside 1..24, loads one topic map from
 * PushSubscribeManager. The local-channel, earthquake-intensity and evacuation steps then edit
 * that shared map or preferences in turn, and the stored train code is migrated. Finally,
 * ensureSubscribe runs once if any step reported a change.
 */
package jp.welverix.logic

import android.content.Context
import android.preference.PreferenceManager
import android.text.TextUtils
import jp.welverix.logic.topics.PushSubscribeManager
import jp.welverix.model.topics.FCMTopic
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils

/**
 * アプリのバージョンアップ時に実施する必要のある処理を記述するクラス
 */
class VersionUpManager(
        val context: Context,
        val versionCode: Int
) {
    val DEPRECATED_EARTHQUAKE_TOPIC = "earthquake-android"

    /**
     * Returns true only after merging the shouldSubscribeEarthquakes result into pushMap and
     * committing the topic change, so apply knows to re-subscribe.
     */
    private fun earthquakeIntensitySubscribe(pushManager: PushSubscribeManager, pushMap: HashMap<FCMTopic, Boolean>): Boolean {
        if (!shouldIntensitySubscribe()) {
            return false
        }

        val keep = pushManager.shouldSubscribeEarthquakes(context, FCMTopic.Earthquake_S, true)
        pushMap.putAll(keep)

        // Drop the deprecated earthquake topic in favour of the intensity topics
        val intensityTopics = FCMTopic.values().filter {
            it.keyName == Const.StringKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE_INTENSITY
        }
        val deprecated = PushSubscribeManager.Subscribe(intensityTopics, listOf(DEPRECATED_EARTHQUAKE_TOPIC))
        pushManager.commitList(deprecated)
        return true
    }

    private fun localChannelSubscribe(pushMap: HashMap<FCMTopic, Boolean>): Boolean {
        val shouldSubscribe = shouldLocalSubscribe(pushMap)
        if (!shouldSubscribe) {
            return false
        }
        pushMap[FCMTopic.Local] = true
        return true
    }

    /**
     * True only if pushMap already holds true for Local and at least one other topic is true;
     * missing entries count as false. Example: {Earthquake_S=true, Local=false} gives false.
     */
    private fun shouldLocalSubscribe(pushMap: HashMap<FCMTopic, Boolean>): Boolean {
        val nonLocalTopics = FCMTopic.values().filter { it !== FCMTopic.Local }
        val enabledTopics = nonLocalTopics.filter { pushMap[it] ?: false }
        val enabledTopicsWithLocal = enabledTopics.filter { pushMap[FCMTopic.Local] ?: false }
        return enabledTopicsWithLocal.isNotEmpty()
    }

    /**
     * Copies a stored int train code into the string key TRAIN_CODES, then deletes both int keys.
     * The value must be read before the removals.
     */
    private fun trainCodeMigration() {
        if (!shouldMigrateTrainCode()) {
            return
        }

        val code = PreferenceUtils.loadInt(context, Const.IntegerKeys.TRAIN_CODE)
        PreferenceUtils.saveString(context, Const.StringKeys.TRAIN_CODES, code.toString())
        PreferenceUtils.remove(context, Const.IntegerKeys.TRAIN_CODE)
        PreferenceUtils.remove(context, Const.IntegerKeys.OLD_TRAIN_CODE)
    }

    fun apply() {
        PreferenceUtils.remove(context, Const.BooleanKeys.ALREADY_SUGGESTED_UPDATE)

        // Version codes 1 through 24 stop here after the flag removal. For example, 24 returns,
        // while 25 or 0 runs every step below.
        val shouldProcess = (1..24).contains(versionCode)
        if (shouldProcess) {
            return
        }
        val subscribeManager = PushSubscribeManager(context)
        val pushMap = subscribeManager.pushMap()

        // Local runs first, so it sees the map as loaded, before putAll adds earthquake entries.
        // Each result is held in its own val, so all three steps always run and the || below
        // cannot skip one.
        val localChannelSubscribed = localChannelSubscribe(pushMap)
        val earthquakeIntensityChanged = earthquakeIntensitySubscribe(subscribeManager, pushMap)
        val evacuationMigrated = evacuationMigration()

        // Runs whether or not any topic changed and has no effect on the re-subscribe decision.
        trainCodeMigration()

        val changed = localChannelSubscribed || earthquakeIntensityChanged || evacuationMigrated
        if (changed) {
            subscribeManager.ensureSubscribe(pushMap, enablePush = true)
        }
    }

    /**
     * Acts only when the evacuation key is absent. It copies the old push flag and returns it, or
     * stores and returns true when no old flag exists. Example: an old flag of false stores false
     * and returns false.
     */
    internal fun evacuationMigration(): Boolean {
        val notExists = PreferenceUtils.contains(context, Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_EVACUATION).not()
        if (notExists.not()) {
            return false
        }
        val hasOldFlag = PreferenceUtils.contains(context, Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH)
        return if (hasOldFlag) {
            val oldFlag = PreferenceUtils.loadBoolean(context, Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH)
            PreferenceUtils.saveBoolean(context, Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_EVACUATION, oldFlag)
            oldFlag
        } else {
            PreferenceUtils.saveBoolean(context, Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_EVACUATION, true)
            true
        }
    }

    internal fun shouldIntensitySubscribe(): Boolean {
        // An unset earthquake flag counts as true, and TextUtils.isEmpty treats a null or empty
        // intensity as not yet chosen.
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        val shouldSubscribeEarthquake = pref.getBoolean(Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE, true)
        val earthquakeIntensity = pref.getString(Const.StringKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE_INTENSITY, "")
        return shouldSubscribeEarthquake && TextUtils.isEmpty(earthquakeIntensity)
    }

    /**
     * False when TRAIN_CODE is absent or equals DEFAULT_TRAIN_CODE, so only a stored non-default
     * code is migrated.
     */
    internal fun shouldMigrateTrainCode(): Boolean {
        return PreferenceUtils
                .contains(context, Const.IntegerKeys.TRAIN_CODE)
                .takeIf { it }
                ?.let {
                    PreferenceUtils.loadInt(context, Const.IntegerKeys.TRAIN_CODE) != Const.DEFAULT_TRAIN_CODE
                }
                ?: false
    }
}
