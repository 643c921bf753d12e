/*
 * Drives the category order screen through ScreenFlow and checks the headline TabLayout
 * afterwards. A tapped row hides its tab, a dragged row moves it, and 総合 stays first and cannot be
 * hidden. Rows are reordered by synthetic touch events sent to the drag handle and to the list.
 * Tab names are read only after the screens are closed, and the tests wait for them, since the
 * pager changes after returning.
 */
package jp.welverix.fragments

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.ScreenFlow
import jp.welverix.ScreenFlow.Companion.row
import jp.welverix.activity.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CategorySettingFragmentTest {
    private fun tabs(main: Activity): List<String> {
        val tabs = main.findViewById<TabLayout>(R.id.tablayout)!!
        // Repeated tab texts collapse to their first appearance, so take(n) compares names in
        // order.
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }.distinct()
    }

    /**
     * The list's first text is not a category, so names()[0] matches row(1).
     */
    private fun names(list: RecyclerView) = Host.texts(list).drop(1)

    /** Drags the row at [from] by its handle up onto the row at [to]. */
    private fun Host.drag(list: RecyclerView, from: Int, to: Int) {
        val handle = list.row(from).findViewById<View>(R.id.category_reorder_image)!!
        val time = SystemClock.uptimeMillis()
        // Every event shares one down time, and x sits 5 px inside the handle's left edge.
        fun event(action: Int, y: Float) = MotionEvent.obtain(time, time, action, handle.left + 5f, y, 0)
        // The start y is in list coordinates: the row's top plus the handle's offset in the row,
        // plus 5 px.
        var y = list.row(from).top + handle.top + 5f
        // The handle gets its own ACTION_DOWN in its own coordinates (y 5) before the list gets
        // the same press at y.
        handle.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5f))
        list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, y))
        // The target row's top is read again at every step because rows shift during the drag. For
        // example, with a start y of 415 and a target top of 200, the loop sends moves at 405, 395
        // and on down to 185, then stops once y is no longer above 190.
        while (y > list.row(to).top - 10) {
            y -= 10
            list.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, y))
            settle(20)
        }
        list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, y))
        settle(300)
    }

    /** A hidden tab and a moved tab change the headline pager. */
    @Test
    fun hiddenAndMovedTabsReachPager() {
        Host().use { host ->
            val flow = ScreenFlow(host)
            val main = host.launch()
            assertEquals(listOf("総合", "地域", "社会", "政治", "ビジネス"), tabs(main).take(5))
            val settings = flow.settings(main)
            val order = flow.header(settings, R.id.pref_category)
            val list = order.findViewById<RecyclerView>(R.id.list_category)!!
            // row(n) shows names()[n-1], so in the starting order row 3 is 社会 and row 4 is 政治.
            list.row(3).performClick()   // 社会 hidden
            host.drag(list, 4, 2)   // 政治 above 地域
            // The hidden 社会 stays in the order list; only the pager drops it.
            assertEquals(listOf("総合", "政治", "地域", "社会", "ビジネス"), names(list).take(5))
            flow.back(flow.back(order, settings), main)
            // The pager is rebuilt after the screens close, so the test waits rather than
            // asserting at once.
            host.waitUntil { tabs(main).take(4) == listOf("総合", "政治", "地域", "ビジネス") }
            assertFalse("社会" in tabs(main))
        }
    }

    /** A long-pressed tab opens the order screen at once; the order is kept; 総合 cannot be hidden. */
    @Test
    fun orderKeptAndOverallFixed() {
        Host().use { host ->
            val flow = ScreenFlow(host)
            val main = host.launch()
            val tabStrip = main.findViewById<TabLayout>(R.id.tablayout)!!.getChildAt(0) as ViewGroup
            fun orderScreen(): Pair<Activity, Activity> {
                // Long-pressing the second tab view opens settings, and that screen starts the
                // order screen by itself, so each of the two opens picks up one activity.
                tabStrip.getChildAt(1).performLongClick()
                val settings = flow.open(main)
                return settings to flow.open(settings)   // next_transition
            }
            var (settings, order) = orderScreen()
            var list = order.findViewById<RecyclerView>(R.id.list_category)!!
            // Row 6 dragged to row 2 puts 国際 right after 総合.
            host.drag(list, 6, 2)   // 国際 to the second place
            assertFalse(list.row(1).isEnabled)   // 総合: no tap, no check box
            assertEquals(View.INVISIBLE, list.row(1).findViewById<CheckBox>(R.id.category_enable_check)!!.visibility)
            flow.back(order, settings)
            // Returning from the order screen must not make settings start it a second time.
            assertNull(shadowOf(settings).peekNextStartedActivity())   // not opened again
            flow.back(settings, main)
            host.waitUntil { tabs(main).take(3) == listOf("総合", "国際", "地域") }
            orderScreen().also { settings = it.first; order = it.second }
            list = order.findViewById(R.id.list_category)!!
            assertEquals(listOf("総合", "国際", "地域", "社会"), names(list).take(4))
            // The order screen is a SettingsActivity too, not a separate activity class.
            assertEquals(SettingsActivity::class.java, order.javaClass)
        }
    }
}
