package jp.welverix

import android.app.Application
import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ViewTarget
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplication

/**
 * The host's part that Robolectric leaves out. Each start of the app is a new process on Android,
 * while Robolectric keeps a library's static state from one test to the next: Glide's is reset,
 * and the process lifecycle starts again with no activity started, watching this application's
 * activities (androidx.startup attaches it only in the first test, having recorded it as done).
 * Android creates the content providers of the manifest (WorkManager's and the process
 * lifecycle's initializers, Firebase's, the FileProvider) before Application.onCreate runs.
 * MyApplication.onCreate calls super.onCreate first, so both happen here.
 */
@Implements(Application::class)
class HostApplicationShadow : ShadowApplication() {
    @Implementation
    protected fun onCreate() {
        Glide.tearDown()
        for (name in listOf("isTagUsedAtLeastOnce", "tagId")) {
            ViewTarget::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, if (name == "tagId") 0 else false)
        }
        val process = ProcessLifecycleOwner.get()
        for ((name, value) in listOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true)) {
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(process, value)
        }
        (process.lifecycle as LifecycleRegistry).currentState = Lifecycle.State.CREATED
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        @Suppress("DEPRECATION")
        val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
            .providers.orEmpty().sortedByDescending { it.initOrder }
        for (info in providers) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info)
        }
        if (processLifecycleAttached) {
            ProcessLifecycleOwner::class.java.getMethod("init\$lifecycle_process_release", Context::class.java).invoke(null, app)
        }
        processLifecycleAttached = true
    }

    companion object {
        private var processLifecycleAttached = false
    }
}
