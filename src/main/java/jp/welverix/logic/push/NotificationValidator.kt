/*
 * Decides whether an incoming Push should be shown. validatePush rejects a null push, then runs
 * the duplicate, delay and invalid checks. The first failing check is logged as a Push AppLog
 * event and the method returns null. A push that passes becomes the new last push ID, which the
 * duplicate check reads next time.
 */
package jp.welverix.logic.push

import android.content.Context

import com.google.firebase.crashlytics.FirebaseCrashlytics

import jp.welverix.model.ArticleType
import jp.welverix.model.logs.AppLog
import jp.welverix.model.push.Push
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils
import jp.welverix.util.SettingUtils

import org.joda.time.Duration

class NotificationValidator(val context: Context) {
    fun validatePush(push: Push?): Push? {
        if (push == null) {
            L.d("push is null")
            // Reports the null push to Crashlytics as a non-fatal exception.
            FirebaseCrashlytics.getInstance().recordException(Exception("json\u304c\u4e0d\u6b63\u3002"))
            return null
        }

        val validators = hashSetOf<Validator>(
                DuplicatePushValidator(context),
                DelayPushValidator(context),
                InvalidPushValidator(context))

        // Stops at the first failing validator in the HashSet's iteration order. The "time_millis"
        // property holds whole seconds elapsed since sentAt, not milliseconds.
        validators.firstOrNull { ! it.isValid(push) }
                ?.let { validator ->
                    L.d("Validator: ${validator.appLogName}")

                    AppLog.create(context = context)
                            .setCategory(AppLogEventUtils.Category.Push)
                            .setName(validator.appLogName)
                            .setProperty("url", push.articleUrl())
                            .setProperty("title", push.message)
                            .setProperty("type", push.type)
                            .setProperty("time_millis",
                                    Duration(push.sentAt.time,
                                            System.currentTimeMillis())
                                            .standardSeconds)
                            .build()
                    return null
                }

        // The ID is saved only after every check passes, so the duplicate check always compares
        // against the last accepted push.
        PreferenceUtils.saveString(context, Const.StringKeys.LAST_PUSH_ID, push.id)
        return push
    }

    interface Validator {
        val appLogName: String

        fun isValid(push: Push): Boolean
    }

    class DuplicatePushValidator(private val context: Context) : Validator {
        override val appLogName = "duplicate"

        override fun isValid(push: Push): Boolean {
            // Compares only with the single most recent ID. Pushes A, A reject the second one,
            // while A, B, A accept all three.
            val lastID = PreferenceUtils.loadString(this.context, Const.StringKeys.LAST_PUSH_ID)
            val currentID = push.id

            return lastID != currentID
        }
    }

    class DelayPushValidator(private val context: Context) : Validator {
        val DELAY_THRESHOLD = 900 // 15 minutes
        override val appLogName = "delay"

        /**
         * Always passes when the automatic time setting is off. Otherwise the push must be under
         * 900 seconds old: one sent 10 minutes ago (600 s) passes, one sent 20 minutes ago (1200
         * s) fails. A sentAt later than now gives a negative duration, which passes.
         */
        override fun isValid(push: Push): Boolean =
                if (! SettingUtils.enabledAutoTime(this.context.contentResolver)) {
                    true
                } else {
                    val sentAt = push.sentAt.time
                    val currentTime = System.currentTimeMillis()

                    Duration(sentAt, currentTime).standardSeconds < DELAY_THRESHOLD
                }
    }

    class InvalidPushValidator(private val context: Context) : Validator {
        override val appLogName = "invalid"

        /**
         * A null url fails the check and is replaced on the same Push object the caller holds.
         * Otherwise the push is valid unless ArticleType.determineType maps its type to Unknown.
         */
        override fun isValid(push: Push): Boolean =
                if (push.url == null) {
                    push.url = ""

                    false
                } else {
                    val type = ArticleType.determineType(push.type)

                    type != ArticleType.Unknown
                }
    }
}
