/*
 * Lists the push-notification topics the app can subscribe to. Each entry supplies a preference
 * key, the type of value stored under that key, a localized label from string resources and a
 * Group. Topic strings are built from the entry name rather than declared, so renaming an entry
 * changes the topic it maps to. fromTopicName reverses that mapping and accepts any of the three
 * spellings an entry produces. toString shows the derived strings together with the group's topic
 * string.
 */
package jp.welverix.model.topics

import android.content.Context

import jp.welverix.R
import jp.welverix.util.Const

enum class FCMTopic : Topic {
    /**
     * Local, Train_Status and Evacuation report Group.None. The four news entries report Trend,
     * and the earthquake entries report Disaster.
     */
    Local {
        override val keyName: String = Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_LOCAL

        override fun categoryName(context: Context): String {
            return context.getString(R.string.setting_local_push_subscribe)
        }

        override fun keyType(): KeyType {
            return KeyType.Boolean
        }

        override fun group(): Group {
            return Group.None
        }
    },
    General {
        override val keyName: String = Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_GENERAL

        override fun categoryName(context: Context): String {
            return context.getString(R.string.setting_general_push_subscribe)
        }

        override fun keyType(): KeyType {
            return KeyType.Boolean
        }

        override fun group(): Group {
            return Group.Trend
        }
    },
    World {
        override val keyName: String = Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_WORLD

        override fun categoryName(context: Context): String {
            return context.getString(R.string.setting_world_push_subscribe)
        }

        override fun keyType(): KeyType {
            return KeyType.Boolean
        }

        override fun group(): Group {
            return Group.Trend
        }
    },
    Sports {
        override val keyName: String = Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_SPORTS

        override fun categoryName(context: Context): String {
            return context.getString(R.string.setting_sports_push_subscribe)
        }

        override fun keyType(): KeyType {
            return KeyType.Boolean
        }

        override fun group(): Group {
            return Group.Trend
        }
    },
    Entertainment {
        override val keyName: String = Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_ENTERTAINMENT

        override fun categoryName(context: Context): String {
            return context.getString(R.string.setting_entertainment_push_subscribe)
        }

        override fun keyType(): KeyType {
            return KeyType.Boolean
        }

        override fun group(): Group {
            return Group.Trend
        }
    },
    /**
     * The four earthquake entries all use one string key,
     * PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE_INTENSITY, and differ only in label and topic.
     * Reading keyName alone cannot tell them apart, so code that needs the specific level must go
     * by the entry itself.
     */
    Earthquake_S {
        override val keyName: String = Const.StringKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE_INTENSITY

        override fun categoryName(context: Context): String {
            return context.getString(R.string.earthquake_intensity_s)
        }

        override fun keyType(): KeyType {
            return KeyType.String
        }

        override fun group(): Group {
            return Group.Disaster
        }
    },
    Earthquake_3 {
        override val keyName: String = Const.StringKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE_INTENSITY

        override fun categoryName(context: Context): String {
            return context.getString(R.string.earthquake_intensity_3)
        }

        override fun keyType(): KeyType {
            return KeyType.String
        }

        override fun group(): Group {
            return Group.Disaster
        }
    },
    Earthquake_4 {
        override val keyName: String = Const.StringKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE_INTENSITY

        override fun categoryName(context: Context): String {
            return context.getString(R.string.earthquake_intensity_4)
        }

        override fun keyType(): KeyType {
            return KeyType.String
        }

        override fun group(): Group {
            return Group.Disaster
        }
    },
    Earthquake_L {
        override val keyName: String = Const.StringKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE_INTENSITY

        override fun categoryName(context: Context): String {
            return context.getString(R.string.earthquake_intensity_l)
        }

        override fun keyType(): KeyType {
            return KeyType.String
        }

        override fun group(): Group {
            return Group.Disaster
        }
    },
    Train_Status {
        override val keyName: String = Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_TRAIN

        override fun categoryName(context: Context): String {
            return context.getString(R.string.setting_train_push_subscribe)
        }

        override fun keyType(): KeyType {
            return KeyType.Boolean
        }

        override fun group(): Group {
            return Group.None
        }
    },
    Evacuation {
        override val keyName: String = Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_EVACUATION

        override fun categoryName(context: Context): String {
            return context.getString(R.string.setting_evacuation_push_subscribe)
        }

        override fun keyType(): KeyType {
            return KeyType.Boolean
        }

        override fun group(): Group {
            return Group.None
        }
    };

    /**
     * Lowercases the entry name and turns underscores into hyphens, so Earthquake_S becomes
     * "earthquake-s" and Train_Status becomes "train-status". The value is computed once per entry
     * when the enum is initialized.
     */
    override val topicName: String = name.lowercase().replace("_", "-")

    /**
     * Topic string with a platform suffix, built again on each read; World gives "world-android".
     */
    val topic: String
        get() = "$topicName-android"

    companion object {

        /**
         * Scans entries in declaration order and returns the first one whose topic, topicName or
         * name equals the argument exactly, so "world-android", "world" and "World" all give
         * World. Matching is case-sensitive, so "WORLD" gives null. A null argument matches none
         * of the non-null strings and also gives null.
         */
        fun fromTopicName(topicString: String?): FCMTopic? {
            for (topic in values()) {
                when (topicString) {
                    topic.topic -> {
                        return topic
                    }
                    topic.topicName -> {
                        return topic
                    }
                    topic.name -> {
                        return topic
                    }
                }
            }
            return null
        }
    }

    /**
     * Prints the derived fields and the group's suffixed string; World shows
     * group='trend-group-android'.
     */
    override fun toString(): String {
        return "FCMTopic(topicName='$topicName', topic='$topic', keyName='$keyName', " +
                "keyType='${keyType()}', group='${group().group}')"
    }
}
