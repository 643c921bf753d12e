/*
 * Holds the single NO_ALERT situation and supplies its title, its icon and a caption containing a
 * time.
 */
package jp.welverix.model.content.section

import android.content.Context
import java.util.Date
import jp.welverix.R
import jp.welverix.util.StringUtils

enum class LifelineSituationSection {
    NO_ALERT;

    fun getSectionTitleText(context: Context): String {
        return when (this) {
            NO_ALERT -> context.getString(R.string.lifeline_section_situation_no_alert_title)
        }
    }

    fun getSectionIconResource(): Int {
        return when (this) {
            NO_ALERT -> R.drawable.ic_icn_cell_lifeline_situation_noalart
        }
    }

    /**
     * Nothing is stored: each call formats the current moment with
     * StringUtils.formatNativeDateString and inserts that text into the caption string.
     */
    fun getSectionTime(context: Context): String {
        return context.getString(R.string.lifeline_section_situation_time,
                StringUtils.formatNativeDateString(Date()))
    }
}
