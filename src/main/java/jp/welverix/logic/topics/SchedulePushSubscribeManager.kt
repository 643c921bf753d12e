/*
 * Turns per-slot on/off choices for scheduled notifications into subscription code changes. Each
 * ScheduleTopic maps to an hour, that hour is compared with the one stored in preferences, and
 * each differing slot is saved and reported as a SubscribeCode. ensureSubscribes runs
 * shouldChangeCodes and passes any resulting codes to PushSubscribeManager.
 */
package jp.welverix.logic.topics

import android.content.Context
import android.preference.PreferenceManager
import jp.welverix.model.topics.KeyType
import jp.welverix.model.topics.ScheduleTopic
import jp.welverix.model.topics.SubscribeCode
import jp.welverix.model.topics.SubscribeType
import jp.welverix.util.Const
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils

/**
 * ScheduleTopicとfcmに関して処理するクラス。
 */
class SchedulePushSubscribeManager(val context: Context) {

    /**
     * Returns null when the stored hour for the topic already equals time; otherwise returns a
     * code carrying the stored value as oldCode and time as newCode.
     */
    private fun createSubscribeCode(time: Int, topic: ScheduleTopic): SubscribeCode<Int>? {
        // time:通知したい時間 of ScheduleType
        val current = PreferenceUtils.loadInt(context, topic.preferenceKey())
        // 現在の時間と通知したい時間が一緒の場合は処理をしない
        if(time == current){
            L.d("fcm原因で更新対象から除外:${topic.name}")
            return null
        }

        L.d("fcm更新対象:${topic.name}")
        return SubscribeCode(
                oldCode = current,
                newCode = time,
                subscribeType = SubscribeType.SCHEDULE
        )
    }

    // 時間指定を保存
    private fun updateHour(time: Int, topic: ScheduleTopic) {

        PreferenceUtils.saveInt(context, topic.preferenceKey(), time)
    }

    private fun getScheduleHour(which: ScheduleTopic, isOn: Boolean): Int {
        // A slot that is off maps to DEFAULT_SCHEDULE_HOUR, so switching it off still counts as a
        // change when its stored hour differs.
        var hour: Int = Const.DEFAULT_SCHEDULE_HOUR
        if(isOn) {
            hour = when(which) {
                ScheduleTopic.Morning -> { Const.MORNING_SCHEDULE_HOUR }
                ScheduleTopic.Afternoon -> { Const.AFTERNOON_SCHEDULE_HOUR }
                ScheduleTopic.Evening -> { Const.EVENING_SCHEDULE_HOUR }
                ScheduleTopic.Night -> { Const.NIGHT_SCHEDULE_HOUR }
            }
        }
        return hour
    }

    internal fun shouldChangeCodes(afterScheduleMap: HashMap<ScheduleTopic, Boolean>,
                          isPermitSchedule: Boolean) : ArrayList<SubscribeCode<Int>> {

        // Without permission, every topic in the caller's map is forced off, and topics with a
        // Boolean key also get false written to the default shared preferences under keyName.
        if(!isPermitSchedule) {
            // no permit
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)

            ScheduleTopic.values().forEach {
                afterScheduleMap[it] = false
                if(it.keyType() == KeyType.Boolean) {
                    // falseに更新することで代替する
                    preferences.edit().putBoolean(it.keyName, false).apply()
                }
            }
        }

        val codeUpdateList: ArrayList<SubscribeCode<Int>> = arrayListOf()
        afterScheduleMap.forEach {
            // The new hour is saved before the codes are handed on, so repeating a call with the
            // same map yields no codes. E.g. Morning on with a stored DEFAULT_SCHEDULE_HOUR gives
            // oldCode DEFAULT_SCHEDULE_HOUR and newCode MORNING_SCHEDULE_HOUR.
            val hour: Int = getScheduleHour(it.key, it.value)
            val code = createSubscribeCode(hour, it.key)

            // 更新履歴あり
            if(code != null) {

                // 時間を保存
                updateHour(hour, it.key)

                // fcm更新
                codeUpdateList.add(code)
            }
        }

        return codeUpdateList
    }

    fun ensureSubscribes(afterScheduleMap: HashMap<ScheduleTopic, Boolean>,
                         isPermitSchedule: Boolean) {

        L.d("noti update:${isPermitSchedule}")

        val codeUpdateList = shouldChangeCodes(afterScheduleMap, isPermitSchedule)

        if(codeUpdateList.isNotEmpty()) {
            // fcm購読更新実行
            PushSubscribeManager(context)
                    .ensureCodeChange(codeUpdateList)
        }

    }

}
