package jp.welverix

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File

/**
 * Starts the program under Robolectric, its host: `mvn -B -q test -Dtest=ProgramStart` (README).
 * The app is launched from its icon against the local server; the screen it ends on is written
 * to target/start.png and its texts are printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProgramStart {
    @Test
    fun start() {
        Host().use { host ->
            val shown = host.launch()
            host.settle(3000)
            val png = File(System.getProperty("buildDir", "target"), "start.png")
            Host.screenshot(shown, png)
            println("Activity shown: ${shown.javaClass.name}")
            println("Screen: $png")
            // The activity's window, then the others on screen (dialogs, the maintenance banner).
            Shadow.extract<ShadowWindowManagerImpl>(shown.windowManager).views.forEach { root ->
                Host.texts(root).forEach { println("  $it") }
            }
        }
    }
}
