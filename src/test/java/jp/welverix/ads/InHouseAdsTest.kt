package jp.welverix.ads

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.adapter.feed.IndexContentsAdapter
import jp.welverix.model.content.BlankAdContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The in-house ad of the local server in the headline feed. */
@RunWith(RobolectricTestRunner::class)
class InHouseAdsTest {

    @Test
    fun serverAdIsShownLoggedAndNoLongerServedOnceItsClickCapIsReached() {
        Host().use { host ->
            val cell = adCell(host, host.launch())
            assertEquals(listOf("防災セットを見直そう", "非常食と水、3日分そろっていますか？", "詳しく見る", "広告"), Host.texts(cell))

            // a second later the user taps the ad
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            cell.performClick()

            // ad-1001 allows one click a day: the next start shows the other ad in its place
            assertEquals("秋の旅行プラン特集", Host.texts(adCell(host, host.launch())).first())

            // the click goes out with the impression at once, or with the next batch when it was
            // stored in the same millisecond as the send's cutoff
            waitWithClock(host) { host.server.adLogs().any { it["ev"].asString == "click" } }
            val logs = host.server.adLogs().filter { it["id"].asString == "ad-1001" }
            assertEquals(listOf("impression", "click"), logs.map { it["ev"].asString })
            assertTrue(logs.all { it["pid"].asString == "placement_direct" })
        }
    }

    @Test
    fun mutedAdDisappearsIsLoggedAndNoLongerServed() {
        Host().use { host ->
            val main = host.launch()
            val cell = adCell(host, main)
            cell.findViewById<View>(R.id.mute_image)!!.performClick()
            host.settle(300)
            val dialog = ((main as FragmentActivity).supportFragmentManager.findFragmentByTag("mute") as DialogFragment).dialog as AlertDialog
            dialog.listView.performItemClick(dialog.listView.getChildAt(1), 1, 1L) // 興味がない
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            host.settle(300)
            assertEquals(View.INVISIBLE, cell.visibility)
            assertTrue("この広告は今後表示されません" in Host.texts(main.window.decorView))

            // LogSendWorker posts the batch 10 s later
            waitWithClock(host) { host.server.adLogs().any { it["ev"].asString == "mute" } }
            val mute = host.server.adLogs().single { it["ev"].asString == "mute" }
            assertEquals("ad-1001", mute["id"].asString)
            assertEquals("aditem=1001&campaign=bousai&reason=1", mute["op"].asString)

            val next = host.launch()
            val nextCell = adCell(host, next)
            assertEquals("秋の旅行プラン特集", Host.texts(nextCell).first())

            // the dialog open when the screen is recreated (as on rotation) closes: it has no ad to mute
            nextCell.findViewById<View>(R.id.mute_image)!!.performClick()
            host.settle(300)
            val recreated = host.controllers.first { it.get() === next }.recreate().get() as FragmentActivity
            host.settle(300)
            assertNull(recreated.supportFragmentManager.findFragmentByTag("mute"))
        }
    }

    companion object {
        /** The headline's first ad cell, scrolled into view. */
        fun adCell(host: Host, activity: Activity): View {
            val list = lists(activity.window.decorView).first { it.adapter is IndexContentsAdapter }
            val position = (list.adapter as IndexContentsAdapter).items.indexOfFirst { it is BlankAdContent }
            (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            host.settle(500)
            return list.findViewHolderForAdapterPosition(position)!!.itemView
        }

        private fun lists(view: View): List<RecyclerView> = when {
            !view.isShown -> emptyList()
            view is RecyclerView -> listOf(view)
            view is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
            else -> emptyList()
        }

        /** Work delayed by WorkManager waits on the real clock and on the main looper's: both run. */
        fun waitWithClock(host: Host, condition: () -> Boolean) =
            host.waitUntil(25000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); condition() }
    }
}
