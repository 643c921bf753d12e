/*
 * Reports screen views to Google Analytics: public overloads map a feed, tab, placement or
 * ScreenName to a name and pass it, with the context cast to MyApplication, to a private overload
 * that sends through its default tracker. A missing tracker is logged to Crashlytics instead.
 */
package jp.welverix.util

import android.app.Application
import android.content.Context

import com.crashlytics.android.Crashlytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

import jp.welverix.MyApplication
import jp.welverix.model.content.Placement
import jp.welverix.model.tabs.BreakingFeed
import jp.welverix.model.tabs.LifelineFeed
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.SequenceFeed
import jp.welverix.model.tabs.SingleFeed
import jp.welverix.model.tabs.Tab
import jp.welverix.model.tabs.TrainFeed

object ScreenTracker {

    /**
     * Last name sent; an immediate repeat is skipped and clears this, so a third identical call is
     * sent again.
     */
    var lastTrackScreenName: String = ""

    fun track(context: Context, feed: SingleFeed) {
        // Feeds other than breaking, lifeline, train and the push-history sequence feed return
        // without tracking.
        val name = when (feed) {
            is BreakingFeed -> ScreenName.速報タブ
            is LifelineFeed -> ScreenName.ライフラインタブ
            is TrainFeed -> ScreenName.路線タブ
            is SequenceFeed -> if (feed.tabId.id == Tab.PushHistory.id) ScreenName.通知一覧 else {
                return
            }
            else -> return
        }
        // A context that is not the MyApplication instance, such as an Activity, becomes null here
        // and only logs the missing tracker.
        track((context as? MyApplication), name)
    }

    /**
     * E.g. short name 経済 gives 経済タブ, the same text as that ScreenName constant.
     */
    fun track(context: Context, tab: NewsTab) = track(
        (context as? MyApplication),
        "${tab.shortName}タブ"
    )

    fun track(context: Context?, section: Placement) {
        val name = when (section) {
            Placement.フィード -> ScreenName.記事
            Placement.速報枠 -> ScreenName.速報枠記事
            Placement.話題枠 -> ScreenName.話題枠記事
            Placement.通知記事 -> ScreenName.通知一覧
            Placement.通知 -> ScreenName.通知記事
            Placement.警報枠 -> ScreenName.警報枠記事
            Placement.ライフライン枠 -> ScreenName.ライフライン記事
            Placement.新着 -> ScreenName.記事
        }
        track((context as? MyApplication), name)
    }

    fun track(application: Application, screenName: ScreenName) =
        track((application as? MyApplication), screenName)

    fun track(context: Context?, screenName: ScreenName) =
        track((context as? MyApplication), screenName)

    private fun track(application: MyApplication?, name: ScreenName) =
        track(application, name.name)

    private fun track(application: MyApplication?, name: String) {
        // The elvis branch runs only when the application or tracker is null, since the block
        // otherwise yields Unit or returns.
        application?.defaultTracker?.run {
            if (lastTrackScreenName == name) {
                L.i("短時間のスクリーン遷移を検出, スクリーン遷移追跡回避")
                lastTrackScreenName = ""
                return
            }
            track(this, name)
        } ?: run {
            Crashlytics.logException(IllegalStateException("Trackerが取得できない from $application"))
            L.w("Trackerが取得できない from $application")
        }
    }


    private fun track(tracker: Tracker, name: String) {
        L.i("現在のスクリーン: $name")
        lastTrackScreenName = name
        tracker.setScreenName(name)
        tracker.send(HitBuilders.ScreenViewBuilder().build())
    }

}
