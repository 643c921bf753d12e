/*
 * Turns the stored notification-sound preference into a ringtone URI string, or null for silence,
 * and then into a label. A missing key means the system default sound. A stored empty string means
 * silent. Any other stored string is used as is.
 */
package jp.welverix.util

import android.content.Context
import android.media.RingtoneManager

object NotificationUtils {
    /**
     * Kotlin initialises this once, on first use of the object, so later changes to the system
     * default are not picked up.
     */
    val defaultSoundUriString: String = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()

    fun currentRingtone(context: Context): String? {
        return if (!PreferenceUtils.contains(context, Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_SOUND)) {
            defaultSoundUriString
        } else {
            val ringtoneSetting = PreferenceUtils.loadString(context, Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_SOUND)
            when (ringtoneSetting) {
                "" -> null
                else -> ringtoneSetting
            }
        }
    }

    fun currentRingtoneStyle(context: Context): String {
        return currentRingtone(context)?.let {
            when (it) {
                defaultSoundUriString -> "デフォルト"
                else -> "カスタム"
            }
        } ?: "サイレント"
    }
}
