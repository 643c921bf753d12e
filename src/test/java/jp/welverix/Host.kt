package jp.welverix

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import localserver.LocalServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/**
 * What the host does for a test or a start: the local server the app is pointed at, activities
 * started as Android starts them, the main looper and background work let run.
 */
class Host : AutoCloseable {
    val server: LocalServer = LocalServer.start(0)
    val controllers = mutableListOf<ActivityController<out Activity>>()

    init {
        System.setProperty("welverix.server", server.baseUrl())
        // Android records when the app was installed; Robolectric leaves it at 0 (1970).
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .getInternalMutablePackageInfo("jp.welverix").firstInstallTime = System.currentTimeMillis()
    }

    /** Runs the main looper for [millis], so background threads and their posts can finish. */
    fun settle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Settles until [condition] holds, or fails after [millis]. */
    fun waitUntil(millis: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            settle(50)
        }
    }

    fun <A : Activity> start(cls: Class<A>, intent: Intent = Intent()): A {
        val controller = Robolectric.buildActivity(cls, intent.setClassName("jp.welverix", cls.name)).setup()
        controllers += controller
        settle()
        return controller.get()
    }

    /** Starts the activity [from] asked for, if any (as Android does after startActivity). */
    fun next(from: Activity): Activity? {
        val intent = shadowOf(from).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return start(cls, intent)
    }

    /** Launches the app from its icon and follows each activity started, to the one shown. */
    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): Activity {
        var activity: Activity = start(Class.forName("jp.welverix.activity.LaunchActivity").asSubclass(Activity::class.java), intent)
        while (true) activity = next(activity) ?: return activity
    }

    override fun close() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
        System.clearProperty("welverix.server")
    }

    companion object {
        /** The texts on screen, in drawing order. */
        fun texts(view: View): List<String> = mutableListOf<String>().also { collect(view, it) }

        private fun collect(view: View, out: MutableList<String>) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
        }

        fun screenshot(activity: Activity, file: File) {
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
