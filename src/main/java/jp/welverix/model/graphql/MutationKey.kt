/*
 * Variable names for mutations, kept apart from QueryKey. Some entries, such as PREFECTURES and
 * TRAIN_CODES, share keyName strings with QueryKey, but both enums work with the same builder.
 */
package jp.welverix.model.graphql

enum class MutationKey(override val keyName: String) : Key {
    OS("os"),
    TEXT("text"),
    USER_AGENT("userAgent"),
    UUID("uuid"),
    GENDER("gender"),
    AGE("age"),
    APP_IDENTIFIER("appIdentifier"),
    DEVICE_TYPE("deviceType"),
    APP_NAME("appName"),
    LOCALE_IDENTIFIER("localeIdentifier"),
    APP_VERSION("appVersion"),
    TIME_ZONE("timeZone"),
    INSTANCE_ID("instanceId"),
    SCHEDULES("schedules"),
    CHANNELS("channels"),
    PREFECTURES("prefectures"),
    TRAIN_CODES("trainCodes"),
    CITIES("cities"),
    TABS("tabs")
}
