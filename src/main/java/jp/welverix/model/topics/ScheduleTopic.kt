/*
 * Lists the four daily schedule notification slots. Each has a boolean on/off preference key, a
 * label, Group.None, and a separate integer key that holds its chosen hour. scheduleHourCode
 * builds a topic from the fixed hours in Const. currentSubscribeTopicNames instead reads the
 * user's stored hours from preferences and formats them as four-digit times.
 */
package jp.welverix.model.topics

import android.content.Context

import jp.welverix.R
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils

enum class ScheduleTopic : Topic {
    Morning {
        override val keyName: String = Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS_MORNING

        override fun categoryName(context: Context): String {
            return context.getString(R.string.setting_morning_schedule_notification_subscribe)
        }

        override fun keyType(): KeyType {
            return KeyType.Boolean
        }

        override fun group(): Group {
            return Group.None
        }
    },
    Afternoon {
        override val keyName: String = Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS_AFTERNOON

        override fun categoryName(context: Context): String {
            return context.getString(R.string.setting_afternoon_schedule_notification_subscribe)
        }

        override fun keyType(): KeyType {
            return KeyType.Boolean
        }

        override fun group(): Group {
            return Group.None
        }
    },
    Evening {
        override val keyName: String = Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS_EVENING

        override fun categoryName(context: Context): String {
            return context.getString(R.string.setting_evening_schedule_notification_subscribe)
        }

        override fun keyType(): KeyType {
            return KeyType.Boolean
        }

        override fun group(): Group {
            return Group.None
        }
    },
    Night {
        override val keyName: String = Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS_NIGHT

        override fun categoryName(context: Context): String {
            return context.getString(R.string.setting_night_schedule_notification_subscribe)
        }

        override fun keyType(): KeyType {
            return KeyType.Boolean
        }

        override fun group(): Group {
            return Group.None
        }
    };

    /**
     * Morning gives "morning"; no entry name contains an underscore, so only the lowercasing has
     * any effect.
     */
    override val topicName: String = name.lowercase().replace("_", "-")

    /**
     * Prefixes "schedule-" to the slot's constant hour from Const, not to the hour saved in
     * preferences.
     */
    val scheduleHourCode: String
        get() {
            val topic = SubscribeType.SCHEDULE.topic
            return when (this) {
                Morning -> "$topic${Const.MORNING_SCHEDULE_HOUR}"
                Afternoon -> "$topic${Const.AFTERNOON_SCHEDULE_HOUR}"
                Evening -> "$topic${Const.EVENING_SCHEDULE_HOUR}"
                Night -> "$topic${Const.NIGHT_SCHEDULE_HOUR}"
            }
        }

    val topic: String
        get() = "$topicName-android"

    /**
     * Integer preference key that holds this slot's hour and is read by
     * currentSubscribeTopicNames; it is separate from keyName, which holds the boolean switch.
     */
    fun preferenceKey(): String {
        return when (this) {
            Morning -> Const.IntegerKeys.MORNING_HOUR
            Afternoon -> Const.IntegerKeys.AFTERNOON_HOUR
            Evening -> Const.IntegerKeys.EVENING_HOUR
            Night -> Const.IntegerKeys.NIGHT_HOUR
        }
    }

    companion object {

        /**
         * Pads both parts to two digits with zeros: hour 7 gives "0700", and hour 18 with minute
         * 30 gives "1830".
         */
        private fun convertHourFormat(hour: Int, minute: Int = 0): String = String.format("%02d%02d", hour, minute)

        /**
         * Returns one "HH00" string for each slot whose stored hour lies in 0..23, in Morning,
         * Afternoon, Evening, Night order. A slot holding -1 or 24 is dropped, so the list may
         * hold fewer than four items or be empty. The results carry no "schedule-" prefix.
         */
        fun currentSubscribeTopicNames(context: Context): List<String> {
            return values().map { topic ->
                PreferenceUtils.loadInt(context, topic.preferenceKey())
                        .takeIf { it >= 0 && 24 > it }
                        ?.let { convertHourFormat(it) }
            }.mapNotNull { it }
        }
    }
}
