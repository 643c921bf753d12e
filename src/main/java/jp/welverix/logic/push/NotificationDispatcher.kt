/*
 * Builds notifications through NotificationBuilder and posts them with the system
 * NotificationManager.
 */
package jp.welverix.logic.push

import android.app.NotificationManager
import android.content.Context

import jp.welverix.model.push.NotificationType
import jp.welverix.model.push.Push

class NotificationDispatcher(val context: Context) {
    private val builder = NotificationBuilder(context)
    private val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * A fixed ID, so each new schedule notification replaces the previous one instead of stacking.
     */
    private val SCHEDULE_NOTIFICATION_ID = 30

    fun showScheduleNotification(push: Push) =
            builder.createScheduleNotification(push, NotificationType.Schedule)
                    .run { manager.notify(SCHEDULE_NOTIFICATION_ID, this) }

    /**
     * The ID comes from push.id.hashCode(), so a push with the same id updates the existing
     * notification, while different ids appear side by side.
     */
    fun showSingleNotification(push: Push) =
            builder.createNotification(push, NotificationType.Latest)
                    .run { manager.notify(push.id.hashCode(), this) }
}
