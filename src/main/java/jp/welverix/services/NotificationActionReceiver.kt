/*
 * Wraps a notification action in a broadcast PendingIntent and, when it fires, opens
 * LaunchActivity for the pushed content. createPendingIntent puts the content, notification type
 * and action into extras as Serializable values. onReceive reads all three back and acts only on
 * Open. openType then sends Latest and Schedule to an intent built by PushTransition, with the
 * type name as its action. Any other action or type is ignored.
 */
package jp.welverix.services

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import jp.welverix.activity.LaunchActivity
import jp.welverix.logic.PushTransition
import jp.welverix.model.content.AppContent
import jp.welverix.model.push.NotificationAction
import jp.welverix.model.push.NotificationType

class NotificationActionReceiver : BroadcastReceiver() {

    companion object {
        private const val ARGS_ARTICLE = "article"
        private const val ARGS_NOTIFICATION_TYPE = "notification_type"
        private const val ARGS_NOTIFICATION_ACTION = "notification_action"

        fun createPendingIntent(context: Context, appContent: AppContent, type: NotificationType, action: NotificationAction): PendingIntent {
            // The request code is the current millisecond, so FLAG_CANCEL_CURRENT doesn't replace
            // earlier notifications' intents; the action name keeps one notification's Open and
            // Delete intents apart when both are built in the same millisecond. The modulo keeps
            // the value within Int range: 3,000,000,000 gives 852,516,353.
            val requestCode = (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
            // Intent.filterEquals ignores extras, so the action name is what makes intents for
            // different actions distinct PendingIntents.
            val intent = Intent(context, NotificationActionReceiver::class.java).setAction(action.name)
            intent.putExtra(ARGS_NOTIFICATION_ACTION, action)
            intent.putExtra(ARGS_NOTIFICATION_TYPE, type)
            intent.putExtra(ARGS_ARTICLE, appContent)
            return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The casts need all three extras exactly as createPendingIntent wrote them; a broadcast
        // without them fails here before any branch runs.
        val appContent = intent.getSerializableExtra(ARGS_ARTICLE) as AppContent
        val notificationType = intent.getSerializableExtra(ARGS_NOTIFICATION_TYPE) as NotificationType
        val notificationAction = intent.getSerializableExtra(ARGS_NOTIFICATION_ACTION) as NotificationAction

        // Any action other than Open is received and dropped without effect.
        when (notificationAction) {
            NotificationAction.Open -> openType(context, appContent, notificationType)
            else -> {
            }
        }
    }

    /**
     * Only Latest and Schedule open anything; other types fall into the empty branch.
     */
    private fun openType(context: Context, content: AppContent, type: NotificationType) {
        when (type) {
            NotificationType.Latest -> openArticle(context, content)
            NotificationType.Schedule -> openSchedule(context, content)
            else -> {
            }
        }
    }

    private fun openArticle(context: Context, content: AppContent) {
        // addFlags keeps whatever flags PushTransition already set on the intent and adds the two
        // clear flags. The action is overwritten with the type name, so the launched intent
        // records which branch built it.
        val intent = PushTransition.createIntentFromPush(context, content, LaunchActivity::class.java)
        intent.action = NotificationType.Latest.name
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    /**
     * Differs from openArticle only in the action name it sets.
     */
    private fun openSchedule(context: Context, content: AppContent) {
        val intent = PushTransition.createIntentFromPush(context, content, LaunchActivity::class.java)
        intent.action = NotificationType.Schedule.name
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }
}
