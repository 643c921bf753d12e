/*
 * Builds a broadcast PendingIntent that carries an article as Java-serialized bytes plus a tab id,
 * and when the broadcast arrives it turns those bytes back into a share launch.
 * createChromeSharePendingIntent writes the WebAppContent through an ObjectOutputStream into an
 * extra under the action CHROME_ACTION_SHARE. onReceive restores it with SerializationUtils and,
 * only for that action, calls shareArticle, which records a share log and starts the intent from
 * ShareUtils. Both sides depend on WebAppContent staying serializable with a compatible layout.
 */
package jp.welverix.services

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectOutputStream
import jp.welverix.R
import jp.welverix.model.content.WebAppContent
import jp.welverix.model.logs.AppLog
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.GAEventUtils
import jp.welverix.util.ShareUtils
import org.apache.commons.lang3.SerializationException
import org.apache.commons.lang3.SerializationUtils

class ChromeActionReceiver : BroadcastReceiver() {

    companion object {
        private const val ARGS_ARTICLE = "article"
        private const val ARGS_TAB_ID = "tab_id"
        private const val CHROME_ACTION_SHARE = "chrome_action_share"
        fun createChromeSharePendingIntent(context: Context, webAppContent: WebAppContent, tabId: Int): PendingIntent {
            val intent = Intent(context, ChromeActionReceiver::class.java)
            intent.action = CHROME_ACTION_SHARE
            intent.putExtra(ARGS_TAB_ID, tabId)
            // Serialize the article into a byte array for the intent extra
            val stream = ByteArrayOutputStream(512)
            try {
                ObjectOutputStream(stream).use { objectStream ->
                    objectStream.writeObject(webAppContent)
                }
            } catch (ex: IOException) {
                // The checked IOException is rethrown as the unchecked commons-lang
                // SerializationException, so a failed write reaches the caller instead of sending
                // an empty byte array.
                throw SerializationException(ex)
            }
            intent.putExtra(ARGS_ARTICLE, stream.toByteArray())
            // With request code 0 and the same component and action, every call matches the
            // earlier PendingIntent; FLAG_CANCEL_CURRENT cancels it, so only the most recently
            // built one stays live.
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        }
    }

    /**
     * When ShareUtils returns null, nothing is logged and nothing is started; otherwise the log is
     * built before the activity launch.
     */
    private fun shareArticle(context: Context, article: WebAppContent, tabId: Int) {
        ShareUtils.shareIntent(context, article)?.let { intent ->
            AppLog.create(context).setCategory(AppLogEventUtils.Category.Share)
                .setName("share")
                .setProperty("url", article.contentUrl())
                .setProperty("title", article.title)
                .setProperty("placement", GAEventUtils.SharePosition.Article.name)
                .setProperty("tab", tabId)
                .build()
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // A missing tab id becomes -1 and is passed unchanged into the "tab" log property.
        val tabId = intent.getIntExtra(ARGS_TAB_ID, -1)
        val article: WebAppContent
        try {
            // The article is restored before the action is checked, so any broadcast here needs a
            // readable byte array; a SerializationException shows the failure toast, goes to
            // Crashlytics and ends the call.
            article = SerializationUtils.deserialize<WebAppContent>(intent.getByteArrayExtra(ARGS_ARTICLE))
        } catch (ex: SerializationException) {
            Toast.makeText(context, R.string.share_fail_text, Toast.LENGTH_SHORT).show()
            FirebaseCrashlytics.getInstance().recordException(ex)
            return
        }

        if (action == CHROME_ACTION_SHARE) {
            shareArticle(context, article, tabId)
        }
    }
}
