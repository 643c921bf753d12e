/*
 * Process-wide time snapshot: `date` stays fixed until updateGrandDateTime takes the current time
 * again.
 */
package jp.welverix.model

import java.util.Date

import org.joda.time.DateTime

object GrandDateTime {
    private var mDate: DateTime = DateTime()

    val date: Date get() = mDate.toDate() // Date Object = 1970/01/01 00:00から経過したミリ秒数(生の日時データ)

    fun updateGrandDateTime() {
        mDate = DateTime()
    }
}
