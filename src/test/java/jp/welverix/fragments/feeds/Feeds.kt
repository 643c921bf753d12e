package jp.welverix.fragments.feeds

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.adapter.feed.ContentsAdapterInterface
import jp.welverix.model.content.CommonContent
import jp.welverix.model.content.Content
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** What the feed tests share: the user's settings, a feed list's items and cells, the screen started. */
internal object Feeds {
    /** Stores the area, city and train lines as the area and train-line settings screens store them. */
    fun settings(area: Int, city: String, trains: List<Int> = emptyList()) {
        val app = RuntimeEnvironment.getApplication()
        PreferenceUtils.saveInt(app, Const.IntegerKeys.AREA_CODE, area)
        PreferenceUtils.saveString(app, Const.StringKeys.CITY_CODE, city)
        PreferenceUtils.saveString(app, Const.StringKeys.TRAIN_CODES, trains.joinToString(","))
    }

    /** Shows a bottom tab, as a tap on it does, and returns its list once the server's items are in. */
    fun tab(host: Host, activity: Activity, navigationId: Int): RecyclerView {
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = navigationId
        host.settle(300)
        var list: RecyclerView? = null
        host.waitUntil { list = shownList(activity.window.decorView); list?.let { items(it).isNotEmpty() } == true }
        return list!!
    }

    private fun shownList(view: View): RecyclerView? = when {
        !view.isShown -> null
        view is RecyclerView && view.id == R.id.list -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { shownList(view.getChildAt(it)) }
        else -> null
    }

    @Suppress("UNCHECKED_CAST")
    fun items(list: RecyclerView): List<Content> = (list.adapter as ContentsAdapterInterface<Content>).getAllItems()

    fun uids(list: RecyclerView, type: Class<*> = CommonContent::class.java) =
        items(list).filter { type.isInstance(it) }.mapNotNull { (it as? CommonContent)?.uid?.ifEmpty { null } }

    fun uid(uid: String): (Content) -> Boolean = { (it as? CommonContent)?.uid == uid }

    /** The cell of the first item that [matches]. */
    fun cell(host: Host, list: RecyclerView, matches: (Content) -> Boolean) = cellAt(host, list, items(list).indexOfFirst(matches))

    /** The cell at [position], scrolled into view; time moves on so that it takes a tap. */
    fun cellAt(host: Host, list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        host.settle(100)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Scrolls to the last cell, as a fling to the end does, and waits a while for a next page. */
    fun scrollToEnd(host: Host, list: RecyclerView) {
        val count = list.adapter!!.itemCount
        list.scrollToPosition(count - 1)
        host.settle(100)
        list.smoothScrollBy(0, 5)
        runCatching { host.waitUntil(2000) { list.adapter!!.itemCount != count } }
    }

    fun started(activity: Activity): Intent = shadowOf(activity).nextStartedActivity!!
}
