package jp.welverix

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ViewTarget
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplication

/**
 * The host's part that Robolectric leaves out. Each start of the app is a new process on Android,
 * while Robolectric keeps a library's static state from one test to the next: Glide's is reset.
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
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        @Suppress("DEPRECATION")
        val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
            .providers.orEmpty().sortedByDescending { it.initOrder }
        for (info in providers) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info)
        }
    }
}
