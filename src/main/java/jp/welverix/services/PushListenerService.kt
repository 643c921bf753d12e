/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed token triggers PushRegister's
 * registration. Each data message first queues a log upload, then is parsed into a Push, checked
 * by NotificationValidator, logged and shown. A push with a topic that starts with the schedule
 * topic prefix sets a preference flag and gets the schedule notification; every other push gets a
 * single notification. A message that fails parsing or validation produces neither log nor
 * notification, but the upload is still queued.
 */
package jp.welverix.services

import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import java.util.Date
import jp.welverix.R
import jp.welverix.api.DateSerializer
import jp.welverix.logic.PushRegister
import jp.welverix.logic.push.NotificationDispatcher
import jp.welverix.logic.push.NotificationValidator
import jp.welverix.model.logs.AppLog
import jp.welverix.model.push.Push
import jp.welverix.model.topics.SubscribeType
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils
import org.json.JSONException
import org.json.JSONObject

class PushListenerService : FirebaseMessagingService() {

    /**
     * The data message holds a JSON string under "payload". The separate "message" field is merged
     * into it before Gson maps it to Push. A missing or malformed payload, or a Gson syntax error, turns into null.
     */
    private fun createPushModel(message: RemoteMessage): Push? {
        val payload = message.data

        // A new Gson is built for each message, with DateSerializer registered for Date fields.
        val gson = GsonBuilder()
            .registerTypeAdapter(Date::class.java, DateSerializer())
            .create()

        return try {
            // The elvis return sits inside the try and returns null from the whole function when
            // the data has no "payload" key.
            val jsonObject = JSONObject(payload["payload"] ?: return null)
            // With org.json, putting a null value removes the key, so when the data lacks
            // "message" any message key inside the payload JSON is dropped.
            jsonObject.put("message", payload["message"])
            gson.fromJson(jsonObject.toString(), Push::class.java)
        } catch (ex: JsonSyntaxException) {
            null
        } catch (ex: JSONException) {
            null
        }
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }

    override fun onMessageSent(text: String) {
        super.onMessageSent(text)
    }

    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)
        PushRegister(this).registerIfNeededAsync()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // REPLACE cancels any pending or running LogSubmitWorker under this unique name and queues
        // a fresh one. Because it runs before parsing, even rejected pushes trigger a log upload.
        WorkManager.getInstance(this)
            .enqueueUniqueWork(LogSubmitWorker::class.java.simpleName, ExistingWorkPolicy.REPLACE, LogSubmitWorker.createWorkRequest())

        val validator = NotificationValidator(this)
        validator.validatePush(createPushModel(message))?.also { push ->
            val isSchedule = push.topics.filter { topic ->
                topic.startsWith(SubscribeType.SCHEDULE.topic)
            }.isNotEmpty()

            AppLog.create(this)
                .setCategory(AppLogEventUtils.Category.Push)
                .setName("receive")
                .setProperty("url", if (push.mobileUrl.isNotBlank()) push.mobileUrl else push.url)
                .setProperty("title", push.message)
                .setProperty("type", push.type)
                .setProperty(
                    "notification_category", getString(if (isSchedule) R.string.log_notification_type_schedule else R.string.log_notification_type_normal)
                )
                .build()

            val notificationDispatcher = NotificationDispatcher(this)
            if (isSchedule) {
                // The flag is saved before the schedule notification is shown.
                PreferenceUtils.saveBoolean(this, Const.BooleanKeys.SHOULD_ATTENTION_TREND, true)
                notificationDispatcher.showScheduleNotification(push)
            } else {
                notificationDispatcher.showSingleNotification(push)
            }
        }
    }
}
