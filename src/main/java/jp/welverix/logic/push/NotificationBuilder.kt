/*
 * Turns a Push into a ready-to-post Android Notification, with an inbox layout for schedule pushes
 * and either a big-picture or a big-text layout for the others. createNotification downloads the
 * push image when there is one and falls back to big text when there is no image or the download
 * fails; createScheduleNotification splits the message into inbox lines. Both public methods first
 * build through NotificationCompat.Builder and then call ensureNotification, which changes fields
 * directly on the built Notification. Those changes set sound, vibration, priority, visibility and
 * the open and delete intents. The accent color comes from the push's topics.
 */
package jp.welverix.logic.push

import android.app.Notification
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.concurrent.ExecutionException

import jp.welverix.BuildConfig
import jp.welverix.R
import jp.welverix.logic.content.AppContentConverter
import jp.welverix.model.push.NotificationAction
import jp.welverix.model.push.NotificationType
import jp.welverix.model.push.Priority
import jp.welverix.model.push.Push
import jp.welverix.model.topics.FCMTopic
import jp.welverix.model.topics.Group
import jp.welverix.services.NotificationActionReceiver
import jp.welverix.util.Const
import jp.welverix.util.L
import jp.welverix.util.NotificationUtils

class NotificationBuilder(val context: Context) {

    /**
     * Maps the vibration preference to a defaults bit mask: true gives DEFAULT_VIBRATE or
     * DEFAULT_LIGHTS, false gives lights only.
     */
    private fun notificationDefaults(vibration: Boolean) = when (vibration) {
        true  -> Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS
        false -> Notification.DEFAULT_LIGHTS
    }

    /**
     * Shared base for the image and text layouts. Latest and None go to the breaking channel and
     * Schedule goes to the schedule channel; the when covers every type, so adding a
     * NotificationType means adding a branch here.
     */
    private fun createNotificationWithStyle(push: Push, style: NotificationCompat.Style,
                                            type: NotificationType) =
            when (type) {
                NotificationType.Latest,
                NotificationType.None -> NotificationCompat.Builder(context, Const.NOTIFICATION_BREAKING_CHANNEL)
                NotificationType.Schedule -> NotificationCompat.Builder(context, Const.NOTIFICATION_SCHEDULE_CHANNEL)
            }.apply {
                setContentTitle(push.title) // タイトル
                setContentText(push.message) // メッセージ
                setTicker(push.message)
                setAutoCancel(true)

                // アクセントカラーの設定
                setColor(context.getColor(getTopicColor(push)))

                // アイコン(アクセントカラーの濃淡の画像を推奨、お知らせアイコン)
                setSmallIcon(R.drawable.icon_mini_white_single)

                // 写真・テキストのパターン
                setStyle(style)
            }.build()

    /**
     * Each entry in messages becomes one InboxStyle line. Only the Schedule type also gets a
     * title, text and ticker; the other types show only the inbox lines and the app name.
     */
    private fun createInboxNotification(messages: List<String>, push: Push, type: NotificationType): Notification {
        L.d("type: ${type.name}")
        return when (type) {
            NotificationType.Latest -> NotificationCompat.Builder(context, Const.NOTIFICATION_BREAKING_CHANNEL)
            NotificationType.None -> NotificationCompat.Builder(context, Const.NOTIFICATION_BREAKING_CHANNEL)
            NotificationType.Schedule -> NotificationCompat.Builder(context, Const.NOTIFICATION_SCHEDULE_CHANNEL)
        }.apply {
            setContentInfo(context.getString(R.string.app_name))

            // アクセントカラーの設定
            setColor(context.getColor(getTopicColor(push)))

            // 自動キャンセル
            setAutoCancel(true)

            val inboxStyle = NotificationCompat.InboxStyle()

            messages.forEach { message -> inboxStyle.addLine(message) }

            setStyle(inboxStyle)

            when (type) {
                NotificationType.Schedule -> {
                    // 内容
                    setContentTitle(push.title)
                    setContentText(push.message)
                    setTicker(push.message)

                    // アイコン(アクセントカラーの濃淡の画像を推奨、お知らせアイコン)
                    setSmallIcon(R.drawable.icon_mini_white_single)
                }
                else                        -> {
                    // アイコン(アクセントカラーの濃淡の画像を推奨、お知らせアイコン)
                    setSmallIcon(R.drawable.icon_mini_white_single)
                }
            }
        }.build()
    }


    /**
     * On devices below Android N (API 24), the push message is also shown as the summary text
     * under the expanded picture.
     */
    private fun createImageNotification(push: Push, image: Bitmap, type: NotificationType) =
            NotificationCompat.BigPictureStyle().also {
                it.bigPicture(image) // 画像(アドバンスな展開時)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    it.setSummaryText(push.message)
                }
            }.let { createNotificationWithStyle(push, it, type) }

    private fun createTextNotification(push: Push, type: NotificationType) =
            NotificationCompat.BigTextStyle().let {
                it.bigText(push.message) // メッセージ(拡張時)
                createNotificationWithStyle(push, it, type)
            }

    /**
     * Returns a color resource ID, not a color. Builds whose application ID is exactly
     * "jp.welverix" always use R.color.key. Other builds choose by topic count: no topics give
     * key, two or more give push_multi, and exactly one topic is matched against the known names.
     * For example, a single topic equal to FCMTopic.Sports.topicName gives push_sports, and an
     * unmatched single topic gives key.
     */
    private fun getTopicColor(push: Push): Int {
        // Key Colorの取得
        return if (BuildConfig.APPLICATION_ID == "jp.welverix") {
            R.color.key
        } else {
            when (push.topics.size) {
                0    -> R.color.key // その他
                1    -> when (val topic = push.topics.first()) {
                    FCMTopic.Local.topicName                                          -> R.color.push_local
                    FCMTopic.Evacuation.topicName                                     -> R.color.push_evacuation
                    FCMTopic.Earthquake_S.topicName,
                    FCMTopic.Earthquake_3.topicName,
                    FCMTopic.Earthquake_4.topicName,
                    FCMTopic.Earthquake_L.topicName,
                    Group.Disaster.groupName -> R.color.push_disaster
                    FCMTopic.Entertainment.topicName                                  -> R.color.push_entertainment
                    FCMTopic.Sports.topicName                                         -> R.color.push_sports
                    FCMTopic.World.topicName                                          -> R.color.push_world
                    FCMTopic.General.topicName,
                    Group.Trend.groupName    -> R.color.push_trend
                    else                     -> R.color.key
                }
                else -> R.color.push_multi // 複数トピック
            }
        }
    }

    // 音の設定を行う
    private fun ensureDefaults(notification: Notification) {
        // バイブレーションの設定(初期値はresource)
        val vibration = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_VIBRATION,
                context.resources.getBoolean(R.bool.default_notification_vibration))

        // 通知音の設定値は読み込むのみで使用しない

        PreferenceManager.getDefaultSharedPreferences(context).getString(
                Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_SOUND, null)

        // Apply the settings to Notification's default
        notification.defaults = notificationDefaults(vibration)

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Vibrate mode leaves the sound as built. Normal mode applies the ringtone path from
        // NotificationUtils.currentRingtone only when that path is non-null, and otherwise leaves
        // the sound untouched. Any other ringer value matches no branch.
        when (audioManager.ringerMode) {
            AudioManager.RINGER_MODE_SILENT  -> notification.sound = Uri.parse("")
            AudioManager.RINGER_MODE_VIBRATE -> Unit
            AudioManager.RINGER_MODE_NORMAL  -> {
                val path = NotificationUtils.currentRingtone(context)
                path?.let { notification.sound = Uri.parse(it) }
            }
        }
    }

    /**
     * Both intents carry the same app content converted from the push. They differ only in the
     * action, Open when tapped and Delete when swiped away, so NotificationActionReceiver can tell
     * the two apart.
     */
    private fun ensurePendingIntent(notification: Notification, push: Push,
                                    type: NotificationType) {
        val appContent = AppContentConverter().create(push)

        notification.contentIntent = NotificationActionReceiver
                .createPendingIntent(context, appContent, type, NotificationAction.Open)
        notification.deleteIntent = NotificationActionReceiver
                .createPendingIntent(context, appContent, type, NotificationAction.Delete)
    }

    /**
     * VISIBILITY_PUBLIC shows the full content on the lock screen. Disaster and Essential
     * priorities map to high; Accept and Trend map to default.
     */
    private fun ensureBehavior(notification: Notification, push: Push, type: NotificationType) {
        notification.category = "recommendation"
        notification.visibility = Notification.VISIBILITY_PUBLIC

        notification.priority = when (Priority.fromId(push.priority)) {
            Priority.Accept    -> NotificationCompat.PRIORITY_DEFAULT
            Priority.Trend     -> NotificationCompat.PRIORITY_DEFAULT
            Priority.Disaster  -> NotificationCompat.PRIORITY_HIGH
            Priority.Essential -> NotificationCompat.PRIORITY_HIGH
        }
    }

    /**
     * Runs after build(), so the values written here replace whatever the builder produced. Both
     * public create methods call it, which gives image, text and inbox notifications the same
     * sound, priority and intents.
     */
    private fun ensureNotification(notification: Notification, push: Push,
                                   type: NotificationType) {
        // defaultsのオーバーライドを行う
        ensureDefaults(notification)
        ensureBehavior(notification, push, type)
        ensurePendingIntent(notification, push, type)
    }

    /**
     * Returns null when imageUrl is empty, when the download is interrupted or fails, or when
     * BitmapFactory cannot decode the file. In each of these cases createNotification falls back
     * to the text layout.
     */
    private fun fetchBitmap(push: Push): Bitmap? =
            // 画像を取得する -> 存在しない場合や失敗した場合はnullを返す
            if (TextUtils.isEmpty(push.imageUrl)) null
            else try {
                // Int.MIN_VALUE for both sizes is Glide's original-size value, so the full image
                // is downloaded to a cache file.
                val future = Glide.with(context).load(push.imageUrl)
                        .downloadOnly(Int.MIN_VALUE, Int.MIN_VALUE)
                // Blocks the calling thread until the download completes or fails, so
                // createNotification must not be called where blocking is a problem. Only
                // InterruptedException and ExecutionException are caught; any other exception
                // propagates.
                val file = future.get()
                BitmapFactory.decodeFile(file.path)
            } catch (exception: InterruptedException) {
                FirebaseCrashlytics.getInstance()
                        .log("InterruptedException: ${push.imageUrl}")
                null
            } catch (exception: ExecutionException) {
                FirebaseCrashlytics.getInstance()
                        .log("ExecutionException: ${push.imageUrl}")
                null
            }

    /**
     * Uses the image layout when fetchBitmap returns a bitmap and the big-text layout otherwise,
     * then applies ensureNotification to whichever notification was built.
     */
    fun createNotification(push: Push, notificationType: NotificationType): Notification =
            (fetchBitmap(push)?.run { createImageNotification(push, this, notificationType) }
                    ?: createTextNotification(push, notificationType))
                    .apply { ensureNotification(this, push, notificationType) }

    /**
     * A message "a\nb\nc" becomes three inbox lines. Unlike createNotification, this method never
     * fetches an image.
     */
    fun createScheduleNotification(push: Push, notificationType: NotificationType): Notification =
            push.message.split("\n").apply {
                L.d("messages: ${this.size}")
            }.let { lines ->
                createInboxNotification(lines, push, notificationType)
                        .apply { ensureNotification(this, push, notificationType) }
            }
}
