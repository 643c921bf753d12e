/*
 * Hands out a session id that stays the same while calls arrive within ten minutes of the previous
 * one, and is replaced after a longer gap. The id and its last-use time are both kept in
 * preferences, so a session outlives the process. Each getSessionId call either refreshes the
 * stored time or makes a new id. A new id is saved together with the time and posted as an
 * UpdateSessionEvent on the default EventBus.
 */
package jp.welverix.logic.logs

import android.content.Context
import android.text.TextUtils

import java.security.SecureRandom
import java.util.Random

import jp.welverix.model.events.UpdateSessionEvent
import jp.welverix.util.Const.LongKeys
import jp.welverix.util.Const.StringKeys
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils

import org.greenrobot.eventbus.EventBus

class SessionIdManager(context: Context) {

    companion object{
        /**
         * 1000*60*10 = 600000 ms, i.e. ten minutes.
         */
        private const val ONE_SESSION_MILLIS = 1000*60*10L
    }

    private val context: Context

    init {
        // Keeps the application context rather than the caller's context, since this object may
        // outlive it.
        this.context = context.applicationContext
    }

    /**
     * nowMillis comes from the caller. The result is whatever ensureSessionId left in preferences.
     */
    fun getSessionId(nowMillis: Long): String? {
        ensureSessionId(nowMillis)
        return PreferenceUtils.loadString(
            context, StringKeys.SESSION_ID
        )
    }

    private fun ensureSessionId(nowMillis: Long) {
        var lastTime = PreferenceUtils.loadLong(context, LongKeys.SESSION_TIME_MILLIS)
        val sessionId = PreferenceUtils.loadString(context, StringKeys.SESSION_ID)
        if (TextUtils.isEmpty(sessionId)) {
            L.i("session id: return new session id. previous session id is null. previous lastTime=$lastTime")
            updateSessionId(nowMillis)
        } else if (nowMillis - lastTime > ONE_SESSION_MILLIS) {
            L.i("session id: return new session id. "
                + "current lastTime=$nowMillis, previous lastTime=$lastTime")
            updateSessionId(nowMillis)
        } else {
            // Each use moves the window forward, so a session lasts as long as calls keep arriving
            // within ten minutes of each other.
            updateSessionTime(nowMillis)
            L.i("session id: return existing session id. "
                + "current lastTime=$nowMillis, previous lastTime=$lastTime previous id = $sessionId")
        }
    }

    private fun updateSessionId(nowMillis: Long) {
        // 英数字16文字のランダムなセッションIDを生成する
        val random: Random = SecureRandom()
        val builder = StringBuilder(16)
        var count = 16
        while (count-- != 0) {
            // nextInt(91)+32 yields code points 32 through 122. Only letters and digits pass, so
            // the id uses 0-9, A-Z and a-z.
            val codePoint = random.nextInt(91) + 32
            val type = Character.getType(codePoint)
            if (type == Character.UNASSIGNED.toInt()
                || type == Character.PRIVATE_USE.toInt()
                || type == Character.SURROGATE.toInt()
            ) {
                // Undoes the loop's decrement, so a rejected code point does not use up one of the
                // 16 slots.
                count++
                continue
            }
            val charCount = Character.charCount(codePoint)
            if (count == 0 && charCount > 1) {
                count++
                continue
            }
            if (Character.isLetter(codePoint) || Character.isDigit(codePoint)) {
                builder.appendCodePoint(codePoint)
                if (charCount == 2) {
                    count--
                }
            } else {
                // Punctuation and space are rejected the same way, and the loop runs until 16
                // characters are accepted.
                count++
            }
        }
        val newSessionId = builder.toString()
        // The id and the time are saved before the event is posted, so listeners that read
        // preferences already see the new id.
        PreferenceUtils.saveString(context, StringKeys.SESSION_ID, newSessionId)
        PreferenceUtils.saveLong(context, LongKeys.SESSION_TIME_MILLIS, nowMillis)
        EventBus.getDefault().post(UpdateSessionEvent(newSessionId))
    }

    private fun updateSessionTime(nowMillis: Long) {
        PreferenceUtils.saveLong(context, LongKeys.SESSION_TIME_MILLIS, nowMillis)
    }

}
