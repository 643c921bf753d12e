package jp.welverix

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplication

/**
 * The host's part that Robolectric leaves out: Android creates the content providers of the
 * manifest (WorkManager's and the process lifecycle's initializers, Firebase's, the FileProvider)
 * before Application.onCreate runs. MyApplication.onCreate calls super.onCreate first, so they are
 * created here.
 */
@Implements(Application::class)
class HostApplicationShadow : ShadowApplication() {
    @Implementation
    protected fun onCreate() {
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
