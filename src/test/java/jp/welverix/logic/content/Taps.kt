package jp.welverix.logic.content

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.welverix.Host
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Finds list cells and taps them as a user does; the app's lists take one tap a second. */
object Taps {
    fun <T : View> views(root: View, cls: Class<T>, out: MutableList<T> = mutableListOf()): List<T> {
        if (cls.isInstance(root) && root.isShown) out += cls.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) views(root.getChildAt(i), cls, out)
        return out
    }

    /** The shown text starting with [text], scrolling each list of [activity] (inner lists first). */
    fun text(host: Host, activity: Activity, text: String): TextView {
        fun match(root: View) = views(root, TextView::class.java).firstOrNull { it.text.startsWith(text) }
        for (list in views(activity.window.decorView, RecyclerView::class.java).reversed()) {
            for (position in 0 until list.adapter!!.itemCount) {
                list.scrollToPosition(position)
                host.settle(30)
                (0 until list.childCount).firstNotNullOfOrNull { match(list.getChildAt(it)) }?.let { return it }
            }
        }
        return match(activity.window.decorView) ?: error("no \"$text\" on screen")
    }

    /** Taps [view] or its nearest ancestor that takes taps. */
    fun tap(host: Host, view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        host.settle(300)
    }

    fun tap(host: Host, activity: Activity, text: String) = tap(host, text(host, activity, text))

    /** A browser that offers Custom Tabs (CustomTabsHelper keeps the choice until its cache is cleared). */
    fun installCustomTabsBrowser() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val browser = ComponentName("com.android.chrome", "com.android.chrome.Main")
        pm.addActivityIfNotPresent(browser)
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        val service = ComponentName("com.android.chrome", "com.android.chrome.TabsService")
        pm.addServiceIfNotPresent(service)
        pm.addIntentFilterForService(service, IntentFilter("android.support.customtabs.action.CustomTabsService"))
    }
}
