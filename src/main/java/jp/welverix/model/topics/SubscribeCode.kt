/*
 * Pairs an old and a new code of one subscribe type and builds both topic strings. SCHEDULE codes
 * also get "-android", as in "schedule-0700-android".
 */
package jp.welverix.model.topics

data class SubscribeCode<T>(
        val oldCode: T,
        val newCode: T,
        val subscribeType: SubscribeType) {

    val oldTopic = if (subscribeType == SubscribeType.SCHEDULE) {
        subscribeType.topic + oldCode + "-android"
    } else {
        subscribeType.topic + oldCode
    }

    val newTopic = if (subscribeType == SubscribeType.SCHEDULE) {
        subscribeType.topic + newCode + "-android"
    } else {
        subscribeType.topic + newCode
    }
}
