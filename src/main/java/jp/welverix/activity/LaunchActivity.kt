/*
 * Acts as the app's entry screen: it works out how the app was opened and routes the user to the
 * right screen before finishing itself. onCreate drops task re-fronting launches, logs the start,
 * runs version-up or subscription checks, sends retention events, and bumps the launch count. It
 * then routes by intent action to the icon, scheme or notification path. Most paths call
 * initialize and then open BottomNavigationActivity with CLEAR_TOP and finish. The web scheme and
 * schedule paths open a screen for result instead, and onActivityResult completes the hand-off to
 * the main screen when it returns.
 */
package jp.welverix.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.annotation.MainThread
import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.analytics.FirebaseAnalytics

import jp.welverix.R
import jp.welverix.ads.domain.Age
import jp.welverix.ads.domain.Gender
import jp.welverix.extensions.activateFirebaseRemoteConfig
import jp.welverix.logic.LaunchDialogHandler
import jp.welverix.logic.LaunchManager
import jp.welverix.logic.ParseRegister
import jp.welverix.logic.PushRegister
import jp.welverix.logic.SchemeHandler
import jp.welverix.logic.URLScheme
import jp.welverix.logic.VersionUpManager
import jp.welverix.logic.ads.MediationAdsManager
import jp.welverix.logic.ads.XwireFastAdProvider
import jp.welverix.logic.content.ContentOpenDispatcher
import jp.welverix.logic.tab.NewsTabManager
import jp.welverix.logic.topics.PushSubscribeManager
import jp.welverix.model.Launch
import jp.welverix.model.ads.Attribute
import jp.welverix.model.content.AppContent
import jp.welverix.model.content.CoronaAppContent
import jp.welverix.model.content.NativeAppContent
import jp.welverix.model.content.WebAppContent
import jp.welverix.model.content.suggestedTopic
import jp.welverix.model.content.whatShowBottomNavigation
import jp.welverix.model.logs.AppLog
import jp.welverix.model.push.NotificationType
import jp.welverix.model.tabs.BottomNavigationType
import jp.welverix.model.tabs.Tab
import jp.welverix.model.topics.FCMTopic
import jp.welverix.model.topics.ScheduleTopic
import jp.welverix.model.topics.SubscribeType
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.AreaUtils
import jp.welverix.util.AttributeUtils
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils

import kotlin.concurrent.thread

class LaunchActivity : AppCompatActivity() {

    /**
     * Lazy, so it is first built at the justVersionUp call in onCreate, after the brought-to-front
     * early return; a launch that returns early never creates it.
     */
    private val launchManager: LaunchManager by lazy { LaunchManager(this) }
    /**
     * Unlike launchManager, this is built eagerly when the activity object is constructed, before
     * onCreate runs.
     */
    private val launchDialogHandler = LaunchDialogHandler(this)

    //region onCreate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The mask is applied before the comparison, so this reads (flags and CLEAR_TOP) != 0. If
        // both flags are set, CLEAR_TOP wins and startup continues.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            // CLEAR_TOPでの起動はそのまま処理を続ける

        } else if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            // 既存のタスクが前面に移動されただけの場合は、後続処理を行わずに終了する
            finish()
            // Returning here skips setContentView, logging, the launch count and routing entirely.
            return
        }

        setContentView(R.layout.activity_launch)

        // アプリ起動ログ
        AppLog.create(this)
                .setCategory(AppLogEventUtils.Category.Launch)
                .setName("start_application")
                .build()

        // バージョンアップ処理
        if (launchManager.justVersionUp()) {
            // The version-up branch and the subscription confirmation are exclusive. A first
            // launch that is not a version-up runs neither.
            VersionUpManager(this, 213).apply()
        } else if (!launchManager.isFirstLaunch) {
            // Reached only on a non-first launch that did not just update.
            val pushSubscribeManager = PushSubscribeManager(this)
            pushSubscribeManager.confirmSubscription()
        }

        // Retentionログの送信
        val retentionDays = launchManager.calculateLaunchDate()
        // A null result skips the analytics event, but the retention log below is still sent.
        if (retentionDays != null) {
            val lastRetentionDays = PreferenceUtils.loadInt(this, Const.IntegerKeys.SEND_RETENTION_DAYS)
            // Each day count is logged at most once and only when it grows. For example, with 3
            // saved and 7 computed, "retention_7day" is logged and 7 is saved; computing 3 or 7
            // again later logs nothing.
            if (lastRetentionDays < retentionDays) {
                FirebaseAnalytics.getInstance(this)
                        .logEvent("retention_${retentionDays}day", null)
                PreferenceUtils.saveInt(this, Const.IntegerKeys.SEND_RETENTION_DAYS, retentionDays)
            }
        }
        // Called on every launch that gets past the early return, independent of retentionDays.
        launchManager.sendAdjustRetentionLog()

        // 起動カウントの更新
        PreferenceUtils.run {
            // Incremented before routing, on every onCreate that passes the early return,
            // including CLEAR_TOP relaunches.
            val count = loadInt(this@LaunchActivity, Const.IntegerKeys.LAUNCH_COUNT)
            saveInt(this@LaunchActivity, Const.IntegerKeys.LAUNCH_COUNT, count + 1)
        }

        // アプリの起動
        launch(intent)

        // ニュースタブを同期
        NewsTabManager(this).sync()

        // Firebase Remote Config 有効化
        activateFirebaseRemoteConfig()
    }

    //endregion

    //region private

    private fun launch(intent: Intent) {
        // Launch has three cases, and each one maps to exactly one path.
        val launch = launchFrom(intent)
        when (launch) {
            Launch.ICON -> launchFromAppIcon()
            Launch.PUSH -> launchFromNotification(intent)
            Launch.SCHEME -> launchFromScheme(intent)
        }
    }

    // アイコン起動
    private fun launchFromAppIcon() {
        // Initialization must run before the main screen opens; every path that reaches the main
        // screen calls initialize first somewhere along the way.
        initialize()
        launchActivityAndFinish()
    }

    // URL Schemeからの起動
    private fun launchFromScheme(intent: Intent) {
        initialize()
        val handler = SchemeHandler()
        // The callback result picks the next screen. Launch, Article and Setting all open the main
        // screen directly, while Web first shows a web page.
        handler.handleIntent(this, intent) {
            when (it) {
                is URLScheme.Launch -> launchActivityAndFinish()
                is URLScheme.Web -> {
                    val webIntent = WebActivity.createIntent(this@LaunchActivity, it.url)
                    // This activity stays open. onActivityResult, with
                    // URL_SCHEME_WEB_REQUEST_CODE, opens the main screen once the web page closes.
                    startActivityForResult(webIntent, Const.URL_SCHEME_WEB_REQUEST_CODE)
                }
                is URLScheme.Article, is URLScheme.Setting -> launchActivityAndFinish()
            }
        }
    }

    // 通知からの起動
    private fun launchFromNotification(intent: Intent) {
        val appContent = createAppContent(intent)
        // createAppContent has already shown the error toast. The notification then falls back to
        // the icon launch path.
        if (appContent == null) {
            initialize()
            launchActivityAndFinish()  // TODO エラーが起きたらアイコン起動でいいのか？
            return
        }

        // 各タイプごとに処理を切り替え
        val type = NotificationType.determineType(intent.action)

        // AppLog
        sendPushLog(appContent, type)

        when (type) {

            // 通常通知
            NotificationType.Latest -> {
                // Corona content skips the dispatcher and opens the main screen tuned to the
                // notification.
                if (appContent is CoronaAppContent) {
                    initialize()
                    // This re-reads the article from this.intent rather than reusing appContent.
                    launchActivityFromPushAndFinish()
                    return
                }
                // Unlike the other branches, this one neither calls initialize nor finishes here;
                // the dispatcher receives the tab chosen from the content's topics.
                val tabId = getTabIdFromAppContent(appContent)
                val dispatcher = ContentOpenDispatcher(this)
                dispatcher.open(appContent, tabId)
            }

            // スケジュール通知
            NotificationType.Schedule -> {
                initialize()
                // The topic is null when no schedule topic in the content matches a known
                // ScheduleTopic.
                val scheduleIntent = ModalNativeContentActivity.createIntent(this, Tab.Schedule.id, convertScheduleTopic(appContent.topics))
                // When this returns, onActivityResult calls launchActivityFromPushAndFinish
                // without initializing again, because initialize already ran above.
                startActivityForResult(scheduleIntent, Const.OPEN_SCHEDULE_REQUEST_CODE)
            }

            // ホームに戻る
            NotificationType.None -> {
                initialize()
                launchActivityAndFinish()
            }
        }
    }

    // アプリの初期化を行います。具体的には以下の処理を呼び出しています。
    // ・Xwire広告用のアトリビューションのセット
    // ・アプリのプロパティのセット
    // ・Pushレジスター (Parseを含む)
    @MainThread
    private fun initialize() {

        // 解析用に都道府県コードを変換します
        // 例: 13 -> prefecture-13
        val currentArea = "prefecture-${AreaUtils.currentArea(this)}"

        // Xwire アトリビューションの作成と設定
        val xHandleId = PreferenceUtils.loadString(this, Const.StringKeys.AD_ID)
        val gender = PreferenceUtils.loadString(this, Const.StringKeys.GENDER)
        val age = PreferenceUtils.loadString(this, Const.StringKeys.AGE)
        val attributeAge = if (age == "") null else Age.valueOf(age)
        // An empty stored string means unset and becomes null. Any other value must exactly match
        // an enum constant name, or valueOf throws IllegalArgumentException.
        val attributeGender = if (gender == "") null else Gender.valueOf(gender)
        val attribute = Attribute(xHandleId, attributeGender, attributeAge)

        // AdsManagerの初期化
        val adsManager = MediationAdsManager
        val directPlacementId = getString(R.string.ad_placement_id_direct)
        // The fast ad provider must be installed before fetchFastAd on the next line uses it.
        adsManager.initializeFastAd(XwireFastAdProvider(directPlacementId, attribute))
        adsManager.fetchFastAd()

        // アプリ属性の設定
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // The raw stored strings, including empty ones, are converted here, not the parsed enums.
        val convertGender = AttributeUtils.convertGender(gender)
        val convertAge = AttributeUtils.convertAge(age)
        firebaseAnalytics.setUserProperty("primary_prefecture", currentArea)
        firebaseAnalytics.setUserProperty("gender", convertGender)
        firebaseAnalytics.setUserProperty("age", convertAge)

        // PushとParseの登録を別スレッドで行います
        thread {
            // Both registrations run in order on one new thread, so registerIfNeeded finishes
            // before push registration starts, and neither blocks the main thread.
            val parse = ParseRegister(this@LaunchActivity)
            parse.registerIfNeeded()
            val push = PushRegister(this@LaunchActivity)
            push.registerIfNeededAsync()
        }
    }

    // メイン画面（BottomNavigation）を開き、LaunchActivityを終了します。
    // タブ表示もダイアログ表示もない場合のLaunchActivityの基本的な終了方法です。
    @MainThread
    private fun launchActivityAndFinish() {
        // No topic is passed here, unlike the notification variant.
        val dialog = launchDialogHandler.whatShowLaunchDialog()

        val intent = BottomNavigationActivity.createIntent(this, BottomNavigationType.HEADLINE, dialog = dialog)
        // CLEAR_TOP reuses an existing main-screen task. The resulting relaunch is what the
        // CLEAR_TOP check in onCreate lets through.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        // Only this path sets the fade transition; launchActivityFromPushAndFinish uses the
        // default.
        overridePendingTransition(R.anim.activity_open_fadein, R.anim.activity_open_fadeout)
        finish()
    }

    // 通知の記事に合わせたメイン画面を開き、LaunchActivityを終了します。
    private fun launchActivityFromPushAndFinish() {
        val intent = this.intent
        // A missing article shows the toast again and falls back to the plain main screen.
        val appContent = createAppContent(intent)
        if (appContent == null) {
            launchActivityAndFinish()  // TODO エラーが起きたらアイコン起動でいいのか？
            return
        }
        val notificationType = NotificationType.determineType(this.intent.action)

        // The suggested topic drives both the launch dialog choice and the topic passed to the
        // main screen.
        val topic = appContent.suggestedTopic(this)
        val whatShowBottomNavigation = appContent.whatShowBottomNavigation(notificationType)
        val launchDialog = launchDialogHandler.whatShowLaunchDialog(topic)
        val bottomNavigationIntent = BottomNavigationActivity.createIntent(this, whatShowBottomNavigation, topic, launchDialog)
        bottomNavigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(bottomNavigationIntent)
        finish()
    }

    // アイコン・Scheme・通知のどれからアプリを開いたのかのチェックをします
    // MAIN: アイコン、VIEW: Scheme、それ以外: 通知
    private fun launchFrom(intent: Intent): Launch {
        return when {
            // ACTION_MAIN means icon and ACTION_VIEW means scheme. Any other action, including
            // null, counts as a notification.
            intent.action != null && intent.action == Intent.ACTION_MAIN -> Launch.ICON
            intent.action == Intent.ACTION_VIEW -> Launch.SCHEME
            else -> Launch.PUSH
        }
    }

    // Intentから記事データを抜き出します。ない場合はエラートーストを表示して
    // nullを返します
    private fun createAppContent(intent: Intent): AppContent? {
        // A missing extra gives null. An extra of another serializable type would throw
        // ClassCastException at this cast.
        val appContent = intent.getSerializableExtra(ARGS_ARTICLE) as AppContent?
        if (appContent == null) {
            val text = getString(R.string.article_open_error)
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
        }
        return appContent
    }

    // 通知ログ
    private fun sendPushLog(appContent: AppContent, type: NotificationType) {
        // Schedule notifications log fixed "Stack" placeholder values. None logs nothing. Latest
        // logs only Web or Native content.
        if (type == NotificationType.Schedule) {
            // スケジュール通知
            AppLog.create(this)
                    .setCategory(AppLogEventUtils.Category.Push)
                    .setName("action")
                    .setProperty("type", "Stack")
                    .setProperty("title", "Stack")
                    .setProperty("url", "Stack")
                    .setProperty("notification_category",
                            getString(R.string.log_notification_type_schedule))
                    .build()

        } else if (type == NotificationType.Latest) {
            // 通常プッシュ
            if (appContent is WebAppContent) {
                // Web content also records its URL.
                AppLog.create(this)
                        .setCategory(AppLogEventUtils.Category.Push)
                        .setName("action")
                        .setProperty("type", appContent.type.name)
                        .setProperty("title", appContent.title)
                        .setProperty("url", appContent.contentUrl())
                        .setProperty("notification_category",
                                getString(R.string.log_notification_type_normal))
                        .build()

            } else if (appContent is NativeAppContent) {
                // Native content has no URL property, so only its type and title are logged.
                AppLog.create(this)
                        .setCategory(AppLogEventUtils.Category.Push)
                        .setName("action")
                        .setProperty("type", appContent.type.name)
                        .setProperty("title", appContent.title)
                        .setProperty("notification_category",
                                getString(R.string.log_notification_type_normal))
                        .build()
            }
        }
    }

    // TopicからBottomNavigationで表示するタブを決定する
    private fun getTabIdFromAppContent(appContent: AppContent): Int {

        // Topicsが優先
        appContent.topics.forEach {

            // Topics Global
            if (it == FCMTopic.Evacuation.topicName
                    || it == FCMTopic.Earthquake_S.topicName
                    || it == FCMTopic.Earthquake_3.topicName
                    || it == FCMTopic.Earthquake_4.topicName
                    || it == FCMTopic.Earthquake_L.topicName
            ) {
                // Topics are checked in list order, and the first global or train match wins. For
                // example, a train topic listed before an earthquake topic selects the Train tab.
                return Tab.Lifeline.id
            }

            // Topics Train
            if (it == FCMTopic.Train_Status.topicName) {
                return Tab.Train.id
            }
        }

        // LifelineタブのコンテンツでかつLocalトピックの場合はLifelineタブを開く
        if (appContent is NativeAppContent) {
            // Reached only when no topic matched above. Both the Lifeline tab id and the Local
            // topic are required.
            if (appContent.tabIds.contains(Tab.Lifeline.id)
                    && appContent.topics.contains(FCMTopic.Local.topicName)
            ) {
                return Tab.Lifeline.id
            }
        }

        // やることなくなったら、TOPへ
        return Tab.Breaking.id
    }

    // FCMTopicからScheduleTopicへ変換
    private fun convertScheduleTopic(topics: List<String>): ScheduleTopic? {
        // The first schedule topic (e.g. "schedule-7") gives the ScheduleTopic with that
        // scheduleHourCode, or null.
        val scheduleTopicString = topics.firstOrNull {
            // Only the first topic with the schedule prefix is considered. If it matches no code
            // exactly, the result is null even when a later topic would match.
            it.startsWith(SubscribeType.SCHEDULE.topic)
        }
        if (scheduleTopicString != null) {
            // A linear scan compares the whole topic string with each scheduleHourCode.
            ScheduleTopic.values().forEach {
                if (scheduleTopicString == it.scheduleHourCode) {
                    return it
                }
            }
        }
        return null
    }

    //endregion

    //region onActivityResult

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // WebActivity起動(URL Scheme)
        if (requestCode == Const.URL_SCHEME_WEB_REQUEST_CODE) {
            // The result code is ignored; the main screen opens however the web page closed.
            launchActivityAndFinish()

        } else if (requestCode == Const.OPEN_SCHEDULE_REQUEST_CODE) {
            // No initialize here, because the schedule path already ran it before opening the
            // screen.
            launchActivityFromPushAndFinish()

        } else if (requestCode == Const.OPEN_CONTENT_REQUEST_CODE) {
            // The Latest dispatcher path skipped initialize, so it runs here before the tuned main
            // screen opens.
            initialize()
            launchActivityFromPushAndFinish()

        } else {
            // それ以外
            initialize()
            // Any other request code falls back to the icon launch behavior.
            launchActivityAndFinish()
        }
    }
    //endregion

    companion object {
        /**
         * Extra key under which notification intents must carry the serialized AppContent that
         * createAppContent reads.
         */
        private const val ARGS_ARTICLE = "article"
    }
}
