/*
 * Enumerates installation fields, each carrying its string key name in keyName.
 */
package jp.welverix.model

enum class Installation(val keyName: String) {
    OBJECT_ID("objectId"),
    AD_ID("adId"),
    AREAS("areas"),
    TRAIN_CODES("trainCodes"),
    CHANNELS("channels"),
    INSTANCE_ID("instanceId"),
    SCHEDULES("schedules"),
}
