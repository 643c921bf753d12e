/*
 * Tracks whether an activity is in the resumed state and forwards each pause and resume to the
 * Adjust SDK. The flag only changes once registerLifecycle has attached this object to the
 * Application.
 */
package jp.welverix.logic

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.adjust.sdk.Adjust

object AppStatusManager : Application.ActivityLifecycleCallbacks {
    fun checkAppStatus() = AppStatusManager.isForeground

    private var isForeground = false

    fun registerLifecycle(application: Application) = application.registerActivityLifecycleCallbacks(AppStatusManager)

    override fun onActivityPaused(activity: Activity) {
        // Switching between activities pauses one before resuming the next, so the flag reads
        // false briefly.
        isForeground = false
        Adjust.onPause()
    }

    override fun onActivityResumed(activity: Activity) {
        isForeground = true
        Adjust.onResume()
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}
