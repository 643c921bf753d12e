/*
 * Holds the app's fixed values in one singleton: string keys grouped into nested objects named
 * after value kinds, plus request codes, default codes, schedule hours, notification channel names
 * and a JSON media type. Nothing here computes or changes state. Every member is a read-only val,
 * set once when its object is first accessed. Because they are plain val rather than const val,
 * each read goes through a property getter, and none can serve as an annotation argument.
 */
package jp.welverix.util

import okhttp3.MediaType.Companion.toMediaTypeOrNull

object Const {

    /**
     * Most keys here repeat the constant's name in lower case. The PREFERENCE_ entries instead
     * drop that prefix and add a _key suffix, so the stored text cannot always be derived from the
     * constant name.
     */
    object BooleanKeys {
        val ALREADY_SHOWN_VERSION_UP_DIALOG = "already_shown_version_up_dialog"

        val ALREADY_FIRST_LAUNCHED = "already_first_launched"

        val ALREADY_REVIEW_SHOWN = "already_review_shown"

        val ALREADY_SUGGESTED_UPDATE = "already_suggested_update"

        val ALREADY_SHOWN_GPS_ONBOARDING = "already_shown_gps_onboarding"

        val SHOULD_ATTENTION_TREND = "should_attention_trend"

        val ALREADY_SHOWN_QUESTION_DIALOG = "already_shown_question_dialog"

        val ALREADY_SHOWN_FOLLOW_CANCEL_DIALOG = "already_shown_follow_cancel_dialog"

        val ALREADY_SHOWN_ATTRIBUTE_DIALOG = "already_shown_attribute_dialog"

        val ALREADY_SHOWN_USER_INTERVIEW_DIALOG = "already_shown_user_interview_dialog"

        val PREFERENCE_NOTIFICATIONS_PUSH = "notifications_push_key"

        val PREFERENCE_NOTIFICATIONS_PUSH_VIBRATION = "notifications_push_vibration_key"

        val PREFERENCE_NOTIFICATIONS_PUSH_SOUND = "notifications_push_sound_key"

        val PREFERENCE_NOTIFICATIONS_PUSH_TREND = "notifications_push_trend_key"

        val PREFERENCE_NOTIFICATIONS_PUSH_DISASTER = "notifications_push_disaster_key"

        val PREFERENCE_NOTIFICATIONS_PUSH_LOCAL = "notifications_push_local_key"

        val PREFERENCE_NOTIFICATIONS_PUSH_GENERAL = "notifications_push_general_key"

        val PREFERENCE_NOTIFICATIONS_PUSH_WORLD = "notifications_push_world_key"

        val PREFERENCE_NOTIFICATIONS_PUSH_SPORTS = "notifications_push_sports_key"

        val PREFERENCE_NOTIFICATIONS_PUSH_ENTERTAINMENT = "notifications_push_entertainment_key"

        val PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE = "notifications_push_earthquake_key"

        val PREFERENCE_NOTIFICATIONS_PUSH_EVACUATION = "notifications_push_evacuation_key"

        val PREFERENCE_NOTIFICATIONS_PUSH_TRAIN = "notifications_push_train_key"

        val PREFERENCE_SCHEDULE_NOTIFICATIONS = "schedule_notifications_key"

        val PREFERENCE_SCHEDULE_NOTIFICATIONS_MORNING = "schedule_notifications_morning_key"

        val PREFERENCE_SCHEDULE_NOTIFICATIONS_AFTERNOON = "schedule_notifications_afternoon_key"

        val PREFERENCE_SCHEDULE_NOTIFICATIONS_EVENING = "schedule_notifications_evening_key"

        val PREFERENCE_SCHEDULE_NOTIFICATIONS_NIGHT = "schedule_notifications_night_key"
    }

    object StringKeys {

        val LAST_VERSION_NAME = "last_version_name"

        val AD_ID = "ad_id"

        val SESSION_ID = "session_id"

        val OBJECT_ID = "object_id"

        val FCM_TOKEN = "fcm_token"

        val TMP_OLD_VERSION_NAME = "tmp_old_version_name"

        val OLD_VERSION_NAME = "old_version_name"

        val CURRENT_TAB_IDS = "current_tab_ids"

        /**
         * Although it sits among the string keys, its text has the same notifications_push_ prefix
         * and _key suffix as the boolean preference keys.
         */
        val PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE_INTENSITY = "notifications_push_earthquake_intensity_key"

        val LAST_PUSH_ID = "last_push_id"

        val TRAIN_CODES = "train_codes"

        val ALREADY_REQUEST_PERMISSIONS = "already_request_permissions"

        val LAST_VERSION_UP_TEXT = "last_version_up_text"

        val INSTALLATION_STATUS = "installation_status"

        val CITY_CODE = "city_code"

        val OLD_CITY_CODE = "old_city_code"

        val GENDER = "gender"

        val AGE = "age"
    }

    object JsonStringKeys {

        val MAP_CATEGORY = "map_category"
    }

    object LTSVKeys {

        val ALREADY_SUGGEST_TOPICS = "already_suggest_topics"
    }

    /**
     * Several keys come in pairs, such as AREA_CODE with OLD_AREA_CODE or MORNING_HOUR with
     * OLD_MORNING_HOUR. Each pair has two distinct key strings, so both values can be kept side by
     * side.
     */
    object IntegerKeys {

        val PASSING_DAY = "passing_day"

        val REVIEW_COUNT = "review_count"

        val AREA_CODE = "area_code"

        val OLD_AREA_CODE = "old_area_code"

        val VERSION_CODE = "version_code"

        val TRAIN_CODE = "train_code"

        val OLD_TRAIN_CODE = "old_train_code"

        val MORNING_HOUR = "morning_hour"

        val OLD_MORNING_HOUR = "old_morning_hour"

        val AFTERNOON_HOUR = "afternoon_hour"

        val OLD_AFTERNOON_HOUR = "old_afternoon_hour"

        val EVENING_HOUR = "evening_hour"

        val OLD_EVENING_HOUR = "old_evening_hour"

        val NIGHT_HOUR = "night_hour"

        val OLD_NIGHT_HOUR = "old_night_hour"

        val READ_COUNT = "read_count"

        val LAUNCH_COUNT = "launch_count"

        val ARTICLE_OPEN_COUNT = "article_open_count"

        val ATTRIBUTE_DIALOG_SHOWN_COUNT = "attribute_dialog_shown_count"

        val SEND_RETENTION_DAYS = "send_retention_days"
    }

    object LongKeys {

        val LAST_LAUNCH_DATE_MILLIS = "last_launch_date_millis"

        val SESSION_TIME_MILLIS = "session_time_millis"

        val INSTALL_DATE_MILLIS = "install_date_millis"
    }

    object RemoteConfigKeys {

        val SHOULD_FORCE_VERSION_UP = "should_force_version_up"

        val SHOULD_SUGGEST_VERSION_UP = "should_suggest_version_up"

        val IS_MAINTENANCE = "is_maintenance"

        val MAINTENANCE_TEXT = "maintenance_text"

        val MAINTENANCE_URL = "maintenance_url"

        val SEGMENT_ID = "segment_id"

        /**
         * This key's text adds an is_ prefix that the constant name lacks.
         */
        val INFEED_AD_SMALL = "is_infeed_ad_small"

        val IS_OVERALL_TIME = "is_overall_time"

        val IS_UNIFORMATION = "is_uniformation"

        val IS_TARGET_USER_INTERVIEW = "is_target_user_interview"
    }

    object Query {

        val DATE = "date"
    }

    /**
     * toMediaTypeOrNull returns null instead of throwing when the string cannot be parsed, so this
     * property is a nullable MediaType.
     */
    val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

    /**
     * The Z is quoted, so it is printed and parsed as a literal letter, and the formatter applies
     * no zone offset of its own. The formatter's zone must be UTC for that suffix to hold.
     */
    val DATE_FORMAT_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    /**
     * This is a String, while the prefecture counterpart below is an Int. Each must be compared
     * with a value of its own type, because "0" and 0 are never equal in Kotlin.
     */
    val CITY_CODE_NATIONWIDE = "0"

    val PREFECTURE_CODE_NATIONWIDE = 0

    val NOTIFICATION_BREAKING_CHANNEL_GROUP = "Breaking Channel Group"

    val NOTIFICATION_SCHEDULE_CHANNEL_GROUP = "Schedule Channel Group"

    val NOTIFICATION_BREAKING_CHANNEL = "Breaking Channel"

    val NOTIFICATION_SCHEDULE_CHANNEL = "Schedule Channel"

    /**
     * Every request code in this object is below 65536, so each fits the 16-bit limit that
     * androidx activities and fragments accept for request codes.
     */
    val SHARE_REQUEST_CODE = 2015

    val AREA_CHANGE_REQUEST_CODE = 2016

    val TRAIN_CHANGE_REQUEST_CODE = 2017

    val CITY_CHANGE_REQUEST_CODE = 2018

    val OPEN_CONTENT_REQUEST_CODE = 1805

    val ARTICLE_OPEN_REQUEST_CODE = 1806

    val MEDIA_CHANGE_REQUEST_CODE = 1807

    val BADGE_REFRESH_REQUEST_CODE = 1902

    val OPEN_SCHEDULE_REQUEST_CODE = 1903

    val URL_SCHEME_WEB_REQUEST_CODE = 19041

    val PLACE_SETTING_REQUEST_CODE = 20071

    val LOCATION_PERMISSION_REQUEST_CODE = 20081

    val STORAGE_PERMISSION_REQUEST_CODE = 20101

    val STORAGE_SETTING_REQUEST_CODE = 20102

    val UGC_POST_REQUEST_CODE = 20101

    val NOTIFICATION_STYLE_CATEGORY = "notification_style_category"

    /**
     * At -1, this cannot collide with the non-negative codes here, such as 0 for nationwide or
     * AREA_CODE_TOKYO.
     */
    val DEFAULT_AREA_CODE = -1

    val AREA_CODE_TOKYO = 13

    val DEFAULT_TRAIN_CODE = -1

    /**
     * The hours below (7, 12, 18 and 22) lie within the 0–23 range of a 24-hour clock. This -1
     * lies outside that range, so it cannot be mistaken for a real hour.
     */
    val DEFAULT_SCHEDULE_HOUR = -1

    val MORNING_SCHEDULE_HOUR = 7

    val AFTERNOON_SCHEDULE_HOUR = 12

    val EVENING_SCHEDULE_HOUR = 18

    val NIGHT_SCHEDULE_HOUR = 22

    val MEDIA_TAB_ID = 10000

    val CAMPAIGN_TAB_ID = 20000

    val TRAIN_SETTING_COUNT = 3

    /**
     * This carries a custom scheme and a path, whereas WELVERIX_WEB_URL below is a bare host with
     * neither.
     */
    val CORONA_LAUNCH_URL = "welverix://tab/207"

    val WELVERIX_WEB_URL = "welverix.jp"
}
