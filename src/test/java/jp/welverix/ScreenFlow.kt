package jp.welverix

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.preference.Preference
import android.preference.PreferenceActivity
import android.view.KeyEvent
import android.view.View
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import jp.welverix.activity.SettingsActivity
import org.robolectric.Shadows.shadowOf

/**
 * Moving between screens as Android does, for the tests of the settings jobs: the screen left is
 * paused and stopped while the one it started is shown; on the way back (the back key, unless the
 * screen finished itself) it restarts, gets the result and resumes.
 */
class ScreenFlow(private val host: Host) {
    private val started = mutableMapOf<Activity, Intent>()

    private fun controller(activity: Activity) = host.controllers.first { it.get() === activity }

    /** Shows the screen [from] asked for. */
    fun open(from: Activity): Activity {
        val intent = shadowOf(from).peekNextStartedActivity() ?: error("nothing started from $from")
        controller(from).pause()
        val next = host.next(from)!!
        controller(from).stop()
        started[next] = intent
        return next
    }

    /** Leaves [child] and returns to [parent] with its result. */
    fun back(child: Activity, parent: Activity): Activity {
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            if (!child.isFinishing) child.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        }
        val childController = controller(child)
        childController.pause()
        controller(parent).restart()
        shadowOf(parent).receiveResult(started.getValue(child), shadowOf(child).resultCode, shadowOf(child).resultIntent)
        controller(parent).resume()
        childController.stop().destroy()
        host.controllers.remove(childController)
        host.settle(300)
        return parent
    }

    /** The settings list, from the toolbar of the tab shown. */
    fun settings(main: Activity): SettingsActivity {
        main.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.action_settings, 0)
        return open(main) as SettingsActivity
    }

    /** Taps the settings header [id] and shows the screen it opens. */
    fun header(settings: SettingsActivity, id: Int): Activity {
        tapHeader(settings, id)
        return open(settings)
    }

    companion object {
        fun tapHeader(settings: SettingsActivity, id: Int) {
            val list = settings.listView
            val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as PreferenceActivity.Header).id == id.toLong() }
            list.performItemClick(list.adapter.getView(position, null, list), position, id.toLong())
        }

        /** The row at [position], laid out with all the others. */
        fun RecyclerView.row(position: Int): View {
            measure(0, 0)
            layout(0, 0, 1080, 50000)
            return findViewHolderForAdapterPosition(position)!!.itemView
        }

        fun RecyclerView.tap(position: Int) {
            row(position).performClick()
        }

        /** Taps the preference [key] in the list of a preference screen. */
        fun tapPreference(screen: Activity, key: String) {
            val list = screen.findViewById<ListView>(android.R.id.list)!!
            val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? Preference)?.key == key }
            list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        }

        /** The push topics the app is subscribed to (kept by the messaging stand-in). */
        fun topics(context: Context): Set<String> =
            context.getSharedPreferences("stub_fcm_topics", 0).getStringSet("topics", null).orEmpty()
    }
}
