/*
 * Builds the intent that opens an activity from a push message and works out which topic an opened
 * article belongs to. whatTopicNotificationSuggestShouldShow takes the article's first topic other
 * than "trend". It matches that name against FCM topics, then against schedule topic names built
 * from saved preference numbers.
 */
package jp.welverix.logic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import jp.welverix.model.content.AppContent
import jp.welverix.model.topics.FCMTopic
import jp.welverix.model.topics.ScheduleTopic
import jp.welverix.model.topics.SubscribeType
import jp.welverix.model.topics.Topic
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils

open class PushTransition(private val activity: Activity) {

    companion object {
        private const val ARGS_ARTICLE = "article"
        private const val ARGS_LAUNCHED = "launched"

        fun createIntentFromPush(context: Context, appContent: AppContent, klass: Class<out Activity>): Intent {
            return Intent(context, klass).apply {
                putExtra(ARGS_ARTICLE, appContent)
                putExtra(ARGS_LAUNCHED, AppStatusManager.checkAppStatus())
                // SINGLE_TOP with CLEAR_TOP hands the intent to an existing instance of the target
                // activity instead of stacking a new one. NEW_TASK allows starting from a
                // non-activity context.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }
    }

    private fun extractTopicName(article: AppContent): String? {
        return article.topics.filter { it != "trend" }.firstOrNull()
    }

    internal fun whatTopicNotificationSuggestShouldShow(appContent: AppContent): Topic? {
        val topicName = extractTopicName(appContent)
        topicName ?: return null

        if (TextUtils.isEmpty(topicName)) {
            return null
        }
        // A matching schedule name overrides the FCM lookup. If several schedule topics match, the
        // last one in values() order wins.
        var topic: Topic? = FCMTopic.fromTopicName(topicName)
        ScheduleTopic.values().forEach {
            if (scheduleTopicName(activity, it) == topicName) {
                topic = it
            }
        }
        L.d("PushTransition whatTopicNotificationSuggestShouldShow topicName: $topicName, topic: $topic")
        return topic
    }

    private fun scheduleTopicName(context: Context, topic: ScheduleTopic): String {
        // The name is the SCHEDULE prefix followed by the saved int, so prefix P and a stored 3
        // give "P3".
        return SubscribeType.SCHEDULE.topic + PreferenceUtils.loadInt(context, topic.preferenceKey())
    }
}
