/*
 * Holds the topic prefix each subscribe kind puts before its code.
 */
package jp.welverix.model.topics

enum class SubscribeType(val topic: String) {
    AREA("area-"),
    TRAIN("train-code-"),
    SCHEDULE("schedule-"),
    CITY("city-"),
    MEDIA("media-"),
    CAMPAIGN("campaign-")
}
