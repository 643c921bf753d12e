/*
 * Sets up the app process once at start. onCreate reads the stored ad id and then calls each setup
 * step in a fixed order on the main thread. Most steps start their own background thread with
 * kotlin.concurrent.thread, so that work runs alongside later steps and may still be running when
 * onCreate returns. Realm.init, the Glide tag, remote config settings, the Distributor, Google
 * Analytics and lifecycle registration run inline. The same ad id goes to the crash-reporting user
 * id and to the API client.
 */
package jp.welverix

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.bumptech.glide.request.target.ViewTarget
import io.realm.Realm
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import jp.welverix.api.ApiClient
import jp.welverix.ads.Distributor
import jp.welverix.logic.AppStatusManager
import jp.welverix.logic.CityModuleManager
import jp.welverix.logic.TrainModuleManager
import jp.welverix.logic.logs.AppLogManager
import jp.welverix.util.AreaUtils
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils
import net.danlew.android.joda.JodaTimeAndroid

class MyApplication : Application() {
    /**
     * The app's Google Analytics tracker, made in onCreate.
     */
    lateinit var defaultTracker: Tracker
        /**
         * Only this class can assign it. Reading it before setupGoogleAnalytics has run throws
         * UninitializedPropertyAccessException.
         */
        private set

    companion object {
        /**
         * Shared by the job services; they build their own dispatcher while this is still null.
         */
        var jobDispatcher: FirebaseJobDispatcher? = null
    }

    /**
     * Channels exist only from API 26, so older devices get nothing. Groups are registered before
     * the channels whose group field points at their ids. Calling this again with the same ids
     * does not duplicate them, and Android keeps the importance already set for an existing
     * channel.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val breakingGroup = NotificationChannelGroup(
                Const.NOTIFICATION_BREAKING_CHANNEL_GROUP,
                getString(R.string.notification_channel_breaking_group_title)
            )
            val scheduleGroup = NotificationChannelGroup(
                Const.NOTIFICATION_SCHEDULE_CHANNEL_GROUP,
                getString(R.string.notification_channel_schedule_group_title)
            )
            manager.createNotificationChannelGroup(breakingGroup)
            manager.createNotificationChannelGroup(scheduleGroup)

            val breakingChannel =
                NotificationChannel(
                    Const.NOTIFICATION_BREAKING_CHANNEL,
                    getString(R.string.notification_channel_breaking_title),
                    NotificationManager.IMPORTANCE_HIGH
                )
            breakingChannel.description = getString(R.string.notification_channel_breaking_description)
            breakingChannel.enableLights(true)
            breakingChannel.enableVibration(true)
            breakingChannel.group = breakingGroup.id
            val scheduleChannel = NotificationChannel(
                Const.NOTIFICATION_SCHEDULE_CHANNEL,
                getString(R.string.notification_channel_schedule_title),
                NotificationManager.IMPORTANCE_HIGH
            )
            scheduleChannel.description = getString(R.string.notification_channel_schedule_description)
            scheduleChannel.enableLights(true)
            scheduleChannel.enableVibration(true)
            scheduleChannel.group = scheduleGroup.id

            manager.createNotificationChannel(breakingChannel)
            manager.createNotificationChannel(scheduleChannel)
        }
    }

    override fun onCreate() {
        super.onCreate()
// Use crashlytics
        val adId = PreferenceUtils.loadString(this, Const.StringKeys.AD_ID)
        setupCrashlytics(adId)

        setupJodaTime()
        setupRealm()
        setupGlide()
        setupAdjust()
        setupOkHttp(adId)
        setupFirebaseConfig()
        setupFastAd()
        setupAppLogManager()
        setupNotificationChannel()
        setupGoogleAnalytics()
        registerApplication()
    }

    private fun registerApplication() {
        // Runs last, after every other setup step has been called.
        AppStatusManager.registerLifecycle(this)
    }

    private fun setupCrashlytics(adId: String) {
        // thread starts the work at once on a new non-daemon thread and does not wait for it to
        // finish.
        thread {
            FirebaseCrashlytics.getInstance().setUserId(adId)
        }
    }

    private fun setupRealm() {
        // Realm.init runs on the calling thread before the background thread starts, so Realm is
        // ready when the module managers run. The three steps inside that thread run one after
        // another in the order shown.
        Realm.init(this)
        thread {
            AreaUtils.initialize(this)
            TrainModuleManager(this).createIfNeeded()
            CityModuleManager(this).createIfNeeded()
        }
    }

    private fun setupAdjust() {
        thread {
            // Only the exact build type "release" gets the production environment. Debug, adhoc
            // and any other type use sandbox.
            val env = when (BuildConfig.BUILD_TYPE) {
                "release" -> AdjustConfig.ENVIRONMENT_PRODUCTION
                else -> AdjustConfig.ENVIRONMENT_SANDBOX
            }
            val config = AdjustConfig(this, "ADJUST_APP_TOKEN", env)
            Adjust.onCreate(config)
        }
    }

    private fun setupGlide() {
        // The tag id may only be set once, before the first request.
        ViewTarget.setTagId(R.id.glide_tag)
    }

    private fun setupOkHttp(adId: String) {
        thread {
            ApiClient.initClient(adId)
        }
    }

    private fun setupFirebaseConfig() {
        // Debug and adhoc builds use a minimum fetch interval of 0, so every fetch can reach the
        // server. Other builds wait 60 minutes, that is 3600 seconds, between fetches. Neither
        // async call is awaited.
        val IS_UNFREQUENT = (BuildConfig.BUILD_TYPE == "debug") || (BuildConfig.BUILD_TYPE == "adhoc")
        val cacheExpiration: Long = if (IS_UNFREQUENT) 0 else TimeUnit.MINUTES.toSeconds(60)
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(cacheExpiration)
            .build()
        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(configSettings)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)
    }

    private fun setupJodaTime() {
        thread {
            JodaTimeAndroid.init(this)
        }
    }

    private fun setupGoogleAnalytics() {
        val analytics = GoogleAnalytics.getInstance(this)
        // Locally stored hits are sent every 15 seconds.
        analytics.localDispatchPeriod = 15
        val tracker = analytics.newTracker(getString(R.string.tracker_id))
        tracker.enableExceptionReporting(true)
        tracker.enableAdvertisingIdCollection(true)
        defaultTracker = tracker
    }

    private fun setupFastAd() = Distributor.init(this)

    private fun setupAppLogManager() {
        thread {
            AppLogManager.initialize(this)
        }
    }

    private fun setupNotificationChannel() {
        // createNotificationChannel checks the API level itself, so on devices below O this thread
        // does nothing.
        thread {
            createNotificationChannel()
        }
    }
}
