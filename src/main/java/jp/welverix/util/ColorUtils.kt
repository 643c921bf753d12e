/*
 * Chooses a color resource by how long before baseTimeMs the publishedAt timestamp lies.
 */
package jp.welverix.util

import jp.welverix.R
import jp.welverix.model.GrandDateTime

import org.joda.time.Duration

object ColorUtils {
    fun textTimeColor(publishedAt: Long, baseTimeMs: Long = GrandDateTime.date.time): Int {
        val diff = Duration(publishedAt, baseTimeMs)
        return when {
            diff.standardHours >= 4 -> {
                R.color.gray
            }
            // standardMinutes truncates, so 10 min 59 s stays red, 11 minutes gives orange, and 4
            // hours or more gives gray.
            diff.standardMinutes > 10 -> {
                R.color.breaking_orange
            }
            else -> {
                R.color.breaking_red
            }
        }
    }
}
