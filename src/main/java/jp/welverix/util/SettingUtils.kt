/*
 * Reads whether the device sets its time automatically and picks the feed footer section title for
 * the current hour. getScheduleSectionTitleText takes the hour from a Joda DateTime in the default
 * zone. It passes that hour to getTimeZoneSetting to get a slot, then loads the string resource
 * for that slot.
 */
package jp.welverix.util

import android.content.ContentResolver
import android.content.Context
import android.provider.Settings
import jp.welverix.R
import org.joda.time.DateTime

object SettingUtils {

    /**
     * If the setting is missing, the exception is caught and the method returns false; any value
     * above zero counts as enabled.
     */
    fun enabledAutoTime(cr: ContentResolver): Boolean { //  Settings.Global は SDK17 以上が必要
        val time: Int
        try {
            time = Settings.Global.getInt(cr, Settings.Global.AUTO_TIME)
            return time > 0
        } catch (e: Settings.SettingNotFoundException) {
        }
        return false
    }

    fun getScheduleSectionTitleText(context: Context): String {
        // 時刻を取って関連情報の文字列を返す
        val hour = DateTime().hourOfDay
        // The when is exhaustive over the enum, so adding a TimeZone constant means adding a
        // branch here.
        return when (getTimeZoneSetting(hour)) {
            jp.welverix.util.SettingUtils.TimeZone.MORNING -> context.getString(R.string.feed_footer_section_title_morning)
            jp.welverix.util.SettingUtils.TimeZone.NOON -> context.getString(R.string.feed_footer_section_title_noon)
            jp.welverix.util.SettingUtils.TimeZone.EVENING -> context.getString(R.string.feed_footer_section_title_evening)
            jp.welverix.util.SettingUtils.TimeZone.NIGHT -> context.getString(R.string.feed_footer_section_title_night)
            jp.welverix.util.SettingUtils.TimeZone.OTHER -> context.getString(R.string.feed_footer_section_title_trend)
        }
    }

    enum class TimeZone {
        MORNING, // 7時から10時まで
        NOON, // 12時から15時まで
        EVENING, // 18時から21時まで
        NIGHT, // 22時から0時まで
        OTHER
    }

    fun getTimeZoneSetting(hour: Int): TimeZone {
        // Upper bounds are exclusive: 7–9 is MORNING, 12–14 is NOON, 18–20 is EVENING, and 22, 23
        // and 0 are NIGHT. Hours 1–6, 10, 11, 15–17 and 21 fall to OTHER.
        return if (7 <= hour && 10 > hour) TimeZone.MORNING else if (12 <= hour && 15 > hour) TimeZone.NOON else if (18 <= hour && 21 > hour) TimeZone.EVENING else if (hour == 22 || hour == 23 || hour == 0) TimeZone.NIGHT else TimeZone.OTHER
    }
}
