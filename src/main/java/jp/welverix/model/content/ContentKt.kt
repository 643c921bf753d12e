/*
 * Extension helpers that read an AppContent's topics to choose a topic to suggest and a bottom
 * navigation tab for a notification. suggestedTopic maps the first usable topic name through
 * FCMTopic and lets a ScheduleTopic replace the result when its stored preference value forms the
 * same name. whatShowBottomNavigation checks its cases in order, and the first match wins.
 */
@file:JvmName("ContentKt")

package jp.welverix.model.content

import android.content.Context

import jp.welverix.model.push.NotificationType
import jp.welverix.model.tabs.BottomNavigationType
import jp.welverix.model.tabs.Tab
import jp.welverix.model.topics.FCMTopic
import jp.welverix.model.topics.ScheduleTopic
import jp.welverix.model.topics.SubscribeType
import jp.welverix.model.topics.Topic
import jp.welverix.util.PreferenceUtils

fun AppContent.suggestedTopic(context: Context): Topic? {
    // Skips "trend" entries and returns null if nothing remains or the first remaining entry is
    // blank. For example, ["trend", "", "x"] picks "" and so returns null instead of reaching "x".
    val topic = topics.firstOrNull { it != "trend" }
            ?.takeIf { it.isNotBlank() }
            ?: return null
    val fcmTopic = FCMTopic.fromTopicName(topic)
    var result: Topic? = fcmTopic
    // A schedule topic whose stored hour matches the push topic takes precedence
    for (scheduleTopic in ScheduleTopic.values()) {
        // Joins the schedule prefix with the int saved under this topic's preference key. If
        // several schedule topics match, the last one in values() wins.
        val compareTopic =
            SubscribeType.SCHEDULE.topic + PreferenceUtils.loadInt(context, scheduleTopic.preferenceKey())
        if (compareTopic == topic) {
            result = scheduleTopic
        }
    }
    return result
}

fun AppContent.whatShowBottomNavigation(type: NotificationType): BottomNavigationType {
    return when (type) {
        // Order matters: CoronaAppContent comes first, then the Lifeline tab together with the
        // Local topic, then the disaster topics, then Local alone, then train status.
        NotificationType.Latest -> when {
            this is CoronaAppContent ->
                BottomNavigationType.CORONA
            // Local alone would give BREAKING below, but a NativeAppContent that also carries the
            // Lifeline tab gives LIFELINE.
            this is NativeAppContent && this.tabIds.contains(Tab.Lifeline.id) && topics.contains(FCMTopic.Local.topicName) ->
                BottomNavigationType.LIFELINE
            topics.any {
                it == FCMTopic.Evacuation.topicName ||
                        it == FCMTopic.Earthquake_S.topicName ||
                        it == FCMTopic.Earthquake_3.topicName ||
                        it == FCMTopic.Earthquake_4.topicName ||
                        it == FCMTopic.Earthquake_L.topicName
            } -> BottomNavigationType.LIFELINE
            topics.any { it == FCMTopic.Local.topicName } -> BottomNavigationType.BREAKING
            topics.any { it == FCMTopic.Train_Status.topicName } -> BottomNavigationType.TRAIN
            else -> BottomNavigationType.BREAKING
        }
        // Schedule and None ignore the topics and always give HEADLINE.
        NotificationType.Schedule, NotificationType.None -> BottomNavigationType.HEADLINE
    }
}
