/*
 * Base class for preference-screen fragments: once the activity exists it removes the divider from
 * the standard preference list, and it listens for shared-preference changes only while resumed.
 * It registers as a listener in onResume and unregisters in onPause, so no change is delivered
 * while paused. The change callback does nothing here.
 */
package jp.welverix.fragments

import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.os.Bundle
import android.preference.PreferenceFragment
import android.view.View
import android.widget.ListView
import jp.welverix.activity.FeedbackActivity
import jp.welverix.util.ScreenUtils

abstract class BaseSettingFragment : PreferenceFragment(), OnSharedPreferenceChangeListener {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view is null if no view was created, and the safe cast gives null if
        // android.R.id.list is not a ListView; either way the divider step is skipped.
        val list = if (view != null) {
            view!!.findViewById<View?>(android.R.id.list) as? ListView
        } else {
            null
        }
        list?.divider = null
    }

    override fun onDestroyView() {
        if (!ScreenUtils.isXLargeTablet(this.activity)) {
            val activityFeedbackActivity = this.activity is FeedbackActivity
        }
        super.onDestroyView()
    }

    override fun onPause() {
        // Uses the same preferences object that onResume registered with, so the two calls stay
        // paired.
        preferenceScreen?.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onResume() {
        preferenceScreen?.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
        super.onResume()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
    }

}
