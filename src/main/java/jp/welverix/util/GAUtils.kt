/*
 * Sends analytics events: the public event logs the category, action and label of a
 * GAEventUtils.Event, then a private overload sends them through the application's default
 * tracker.
 */
package jp.welverix.util

import android.content.Context

import com.google.android.gms.analytics.HitBuilders

import jp.welverix.MyApplication

object GAUtils {

    fun event(context: Context, gaEvent: GAEventUtils.Event, label: String = "1") {
        L.i("第一カテゴリー：${gaEvent.category()}")
        L.i("第二カテゴリー：${gaEvent.action()}")
        L.i("ラベル：$label")
        event(context, gaEvent.category(), gaEvent.action(), label)
    }

    private fun event(context: Context, category: String, action: String, label: String) {
        // This cast throws unless the application is MyApplication.
        val tracker = (context.applicationContext as MyApplication)
                .defaultTracker

        // Build and send an Event.
        tracker.send(HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build())
    }

}
