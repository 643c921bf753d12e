/*
 * Robolectric test for AlreadyReadManager: each call goes through a new manager, so read ids must
 * persist across instances; writing an id again replaces its date, and deleteOldIds removes rows
 * older than the given hours.
 */
package jp.welverix.logic

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AlreadyReadManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Read ids outlive the manager that wrote them; a repeated id replaces its row's date; rows older than the threshold go. */
    @Test
    fun readIdsKeptAcrossReopenUpsertedByIdAndTrimmedByAge() {
        val now = Date()
        val dayAgo = Date(now.time - 24 * 3600_000L)
        val old = Date(now.time - 48 * 3600_000L)
        AlreadyReadManager(app).insertOrUpdate("a", old)
        AlreadyReadManager(app).insertOrUpdate("b", old)
        AlreadyReadManager(app).insertOrUpdate("c", dayAgo)
        // Writing "a" again keeps one row for it, now dated now.
        AlreadyReadManager(app).insertOrUpdate("a", now)
        assertEquals(listOf("a", "b", "c"), AlreadyReadManager(app).fetchMarkAsReadIds().sorted())

        // With a 24-hour limit, "b" at 48 hours goes; "c" at exactly 24 hours and "a", now updated
        // to the present, stay.
        AlreadyReadManager(app).deleteOldIds(now, 24)
        assertEquals(listOf("a", "c"), AlreadyReadManager(app).fetchMarkAsReadIds().sorted())
    }
}
