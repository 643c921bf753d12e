/*
 * Shows a one-time notification suggestion for a topic through SimpleDialog. The dialog kind is
 * chosen from the topic, and either the topic's category name or the currently stored earthquake
 * intensity is filled in. Each button logs an AppLog event, records the answer per topic in an
 * LTSV string kept in preferences, and forwards to the caller's listener. The positive button then
 * opens settings at the schedule or push section with Const.AREA_CHANGE_REQUEST_CODE.
 */
package jp.welverix.views

import android.app.Activity
import android.content.DialogInterface
import jp.welverix.R
import jp.welverix.activity.SettingsActivity
import jp.welverix.model.Dialog
import jp.welverix.model.logs.AppLog
import jp.welverix.model.topics.FCMTopic
import jp.welverix.model.topics.KeyType
import jp.welverix.model.topics.ScheduleTopic
import jp.welverix.model.topics.Topic
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils
import jp.welverix.util.StringUtils

/**
 * お知らせの通知に関するサジェストダイアログ
 */
class SuggestDialog(private val activity: Activity) {

    /**
     * Reads the stored LTSV record, puts topicName with the given attribute and saves it back; for
     * example, Positive is recorded under the topic's name.
     */
    private fun appendLTSV(topic: Topic, attribute: String) {
        val origin = PreferenceUtils.loadString(activity, Const.LTSVKeys.ALREADY_SUGGEST_TOPICS)
        val newValue = StringUtils.LTSVBuilder(origin).put(topic.topicName, attribute).build()
        PreferenceUtils.saveString(activity, Const.LTSVKeys.ALREADY_SUGGEST_TOPICS, newValue)
    }

    /**
     * 現在の設定を取り出して「震度」をメッセージに挿入する
     */
    private fun currentSettingIntensityName(): String {
        // The stored value is a topic name, which is turned back into an FCMTopic to pick a label.
        val topicName = PreferenceUtils.loadString(activity,
                Const.StringKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE_INTENSITY)
        val intensityCode = FCMTopic.fromTopicName(topicName)
        // Any result other than Earthquake_3, Earthquake_4 or Earthquake_L, including
        // Earthquake_S, falls back to the intensity_s label.
        return when(intensityCode) {
            FCMTopic.Earthquake_3 -> activity.getString(R.string.earthquake_intensity_3)
            FCMTopic.Earthquake_4 -> activity.getString(R.string.earthquake_intensity_4)
            FCMTopic.Earthquake_L -> activity.getString(R.string.earthquake_intensity_l)
            else -> { activity.getString(R.string.earthquake_intensity_s) }
        }
    }

    /**
     * The four earthquake topics and the four schedule topics each map to their own dialog; every
     * other topic gets the general NotificationSuggest dialog.
     */
    private fun shouldNotificationSuggestDialog(topic: Topic): Dialog {
        return when (topic) {
            FCMTopic.Earthquake_S, FCMTopic.Earthquake_3, FCMTopic.Earthquake_4, FCMTopic.Earthquake_L -> Dialog.NotificationSuggestEarthquake
            ScheduleTopic.Morning, ScheduleTopic.Afternoon, ScheduleTopic.Evening, ScheduleTopic.Night -> Dialog.NotificationSuggestSchedule
            else -> Dialog.NotificationSuggest
        }
    }

    /**
     * 一度限りのサジェストダイアログ。
     * @param topic
     */
    fun showSuggest(topic: Topic, listener: DialogInterface.OnClickListener? = null) {

        L.d("showSuggest topic: " + topic)

        val categoryName = topic.categoryName(activity)
        // Topics whose key type is String get a plain title and the current intensity in the
        // message; other topics get the category name in the title and a plain message.
        val isRawString = topic.keyType() == KeyType.String
        // Computed for every topic, though it is passed to the dialog only when isRawString is
        // true.
        val currentSettingIntensityName = currentSettingIntensityName()

        SimpleDialog(activity, shouldNotificationSuggestDialog(topic))
                .show(
                        // positive -> 推奨される本来意図のあるボタン
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                AppLog.create(activity)
                                        .setCategory(AppLogEventUtils.Category.Dialog)
                                        .setName("category_notification")
                                        .setProperty("topic", topic.topicName)
                                        .setProperty("placement", "Positive")
                                        .build()

                                // The answer is saved before the caller's listener runs and before
                                // settings open.
                                appendLTSV(topic, "Positive")
                                listener?.onClick(di, i)

                                // Non-null only when the topic is one of the ScheduleTopic values,
                                // which selects the schedule section instead of the push section.
                                val topicOrNull = ScheduleTopic.values().find { it -> it == topic }
                                // 通知設定に移動する
                                if (topicOrNull != null) {
                                    // スケジュール通知
                                    activity.startActivityForResult(SettingsActivity.makeIntent(
                                            activity, R.id.pref_schedule_push),
                                            Const.AREA_CHANGE_REQUEST_CODE)
                                } else {
                                    // プッシュ通知
                                    activity.startActivityForResult(SettingsActivity.makeIntent(activity, R.id.pref_push),
                                            Const.AREA_CHANGE_REQUEST_CODE)
                                }
                            }
                        },
                        // negative -> それほど一番ベストではないボタン
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                AppLog.create(activity)
                                        .setCategory(AppLogEventUtils.Category.Dialog)
                                        .setName("category_notification")
                                        .setProperty("topic", topic.topicName)
                                        .setProperty("placement", "Negative")
                                        .build()

                                // A declined topic also gets an entry in the record, so it is
                                // marked as already suggested.
                                appendLTSV(topic, "Negative")
                                listener?.onClick(di, i)
                            }
                        },
                        if (isRawString) {
                            // Exactly one of the two arguments is non-null, and SimpleDialog uses
                            // it to format either the title or the message.
                            null
                        } else categoryName,
                        if (isRawString) {
                            currentSettingIntensityName
                        } else null)
    }
}
