/*
 * Opens a piece of content on the screen that fits it and records that it was opened. open
 * converts the content through AppContentConverter, saves its id in the already-read store, adds
 * one to a stored open counter, and then logs and launches it. Web content goes to Custom Tabs, an
 * in-app article or tweet screen, or YouTube, depending on its type; native content goes to
 * NativeContentActivity. Launch failures show a toast instead of throwing, and one kind of failure
 * is also reported to logs and Crashlytics.
 */
package jp.welverix.logic.content

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.google.android.youtube.player.YouTubeApiServiceUtil
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubeIntents
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import jp.welverix.R
import jp.welverix.activity.ArticleWebActivity
import jp.welverix.activity.NativeContentActivity
import jp.welverix.activity.TweetWebActivity
import jp.welverix.helpers.CustomTabsHelper
import jp.welverix.logic.AlreadyReadManager
import jp.welverix.model.content.AppContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.NativeAppContent
import jp.welverix.model.content.TrainNativeAppContent
import jp.welverix.model.content.Web
import jp.welverix.model.content.WebAppContent
import jp.welverix.model.logs.AppLog
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.AreaUtils
import jp.welverix.util.CityCodeUtils
import jp.welverix.util.Configs
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils
import jp.welverix.util.ShareUtils

/**
 * Context is used for toasts, preferences, logging and intents. Launching casts it to Activity, so
 * a non-Activity context ends in the error toast.
 */
class ContentOpenDispatcher(private val context: Context) {

    /**
     * One converter per dispatcher, reused for every open call.
     */
    private val converter = AppContentConverter()

    // region Public Methods.

    fun open(content: Content, tab: Int) {
        // The flag is set before conversion, so a FeedContent stays marked as read even when
        // conversion fails and the error toast is shown.
        if (content is FeedContent) {
            content.markAsRead = true
        }
        // A null result means the content cannot be opened; nothing is stored, counted or logged
        // in that case.
        val maybeContent = converter.create(content)
        if (maybeContent != null) {
            // Order is record, count, then log and launch. The first two happen even if launching
            // later fails.
            markAdRead(maybeContent)
            openCountUp()
            openAppContent(maybeContent, tab)
        } else {
            Toast.makeText(
                    context,
                    context.resources.getString(R.string.article_open_error),
                    Toast.LENGTH_SHORT
            ).show()
        }
    }

    // region Private Methods.

    private fun markAdRead(content: AppContent) {
        val alreadyReadManager = AlreadyReadManager(context)
        // Saves the uid with the content's date, then prunes older entries using the configured
        // threshold in hours, measured from this content's date.
        alreadyReadManager.insertOrUpdate(content.uid, content.date)
        alreadyReadManager.deleteOldIds(content.date, Configs.IntegerOf.DeleteAlreadyReadThresholdHour.value)
    }

    // 記事開封カウントアップ
    private fun openCountUp() {
        val keyOpenCount = Const.IntegerKeys.ARTICLE_OPEN_COUNT
        // A plain read followed by a write, for example a stored 4 becomes 5.
        val nowCount: Int = PreferenceUtils.loadInt(context, keyOpenCount)
        PreferenceUtils.saveInt(context, keyOpenCount, nowCount + 1)
    }

    private fun openAppContent(content: AppContent, tab: Int) {
        // The open log is sent before any launch attempt, so failed launches are still logged as
        // opens.
        sendLog(content, tab)
        when (content) {
            is WebAppContent -> {
                val (intent, bundle) = createIntentWithBundle(content, tab)
                try {
                    // Started for a result with the shared request code. The bundle is the Custom
                    // Tabs start animation, or null.
                    ActivityCompat.startActivityForResult(
                            context as Activity,
                            intent,
                            Const.OPEN_CONTENT_REQUEST_CODE,
                            bundle
                    )
                } catch (exception: ClassCastException) {
                    Toast.makeText(
                            context,
                            context.resources.getString(R.string.article_open_error),
                            Toast.LENGTH_SHORT
                    ).show()
                } catch (exception: ActivityNotFoundException) {
                    Toast.makeText(
                            context,
                            context.resources.getString(R.string.article_open_error),
                            Toast.LENGTH_SHORT
                    ).show()
                } catch (exception: IllegalArgumentException) {
                    // Only this failure also writes a debug log with the intent's parts and
                    // records the exception. Null intent fields are sent as empty strings.
                    Toast.makeText(
                            context,
                            context.resources.getString(R.string.article_open_error),
                            Toast.LENGTH_SHORT
                    ).show()
                    AppLog.create(context)
                            .setCategory(AppLogEventUtils.Category.Debug)
                            .setName("push_open_failure")
                            .setProperty("content", content)
                            .setProperty("intent_data", intent.dataString ?: "")
                            .setProperty("intent_schema", intent.scheme ?: "")
                            .setProperty("intent_action", intent.action ?: "")
                            .setProperty("intent_categories", intent.categories ?: "")
                            .setProperty("bundle", bundle ?: "")
                            .build()
                    FirebaseCrashlytics.getInstance().recordException(exception)
                }
            }
            is NativeAppContent -> {
                val intent = NativeContentActivity.createIntent(context, content, tab)
                try {
                    // Inside NativeContentActivity the next screen is started without a request
                    // code, so no result comes back to the current screen.
                    if (context is NativeContentActivity) {
                        ActivityCompat.startActivity(context as Activity, intent, null)
                    } else {
                        ActivityCompat.startActivityForResult(
                                context as Activity,
                                intent,
                                Const.OPEN_CONTENT_REQUEST_CODE,
                                null
                        )
                    }
                } catch (exception: ClassCastException) {
                    Toast.makeText(
                            context,
                            context.resources.getString(R.string.article_open_error),
                            Toast.LENGTH_SHORT
                    ).show()
                } catch (exception: ActivityNotFoundException) {
                    Toast.makeText(
                            context,
                            context.resources.getString(R.string.article_open_error),
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
            else -> {
                // Any other AppContent subtype gets a different message and is not launched.
                Toast.makeText(
                        context,
                        context.resources.getString(R.string.feed_open_error),
                        Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Returns the intent plus an optional options bundle, which is non-null only for Custom Tabs.
     * The Unknown type yields an empty Intent with no target.
     */
    internal fun createIntentWithBundle(webAppContent: WebAppContent, tab: Int): Pair<Intent, Bundle?> {
        return when (webAppContent.type) {
            Web.ContentType.Article -> {
                // A null helper result falls back to the in-app ArticleWebActivity.
                val customTabsIntent = CustomTabsHelper.createCustomTabsIntent(context, webAppContent, tab)
                if (customTabsIntent != null) {
                    val intent = customTabsIntent.intent
                    // Replaces the intent's data with the URL built for the inner browser from the
                    // content URL.
                    intent.setData(Uri.parse(ShareUtils.makeUrlForInnerBrowser(webAppContent.contentUrl())))
                    // This screen view is logged while the intent is being built, before launch,
                    // and under the ArticleWebActivity name even though the page opens in a Custom
                    // Tab.
                    AppLog.create(context)
                            .setCategory(AppLogEventUtils.Category.Screen)
                            .setName("view")
                            .setProperty("name", ArticleWebActivity::class.java.simpleName)
                            .setProperty("tab", tab)
                            .build()
                    Pair<Intent, Bundle?>(intent, customTabsIntent.startAnimationBundle)
                } else {
                    val intent = ArticleWebActivity.makeIntentWithWebArticle(context, webAppContent, tab)
                    Pair<Intent, Bundle?>(intent, null)
                }
            }
            Web.ContentType.Tweet -> {
                val intent = TweetWebActivity.makeIntentWithWebArticle(context, webAppContent, tab)
                Pair<Intent, Bundle?>(intent, null)
            }

            Web.ContentType.Youtube -> {
                val intent = createYouTubeIntent(webAppContent)
                Pair<Intent, Bundle?>(intent, null)
            }

            Web.ContentType.Unknown -> Pair(Intent(), null)
        }
    }

    internal fun createYouTubeIntent(webAppContent: WebAppContent): Intent {
        // urlからidを抽出
        val uri = Uri.parse(webAppContent.contentUrl())
        // Takes the "v" query value, for example "abc" from a watch?v=abc URL. URLs without that
        // parameter give a null id.
        val id = uri.getQueryParameter("v")

        val context = context
        // YoutubeアプリがインストールされていたらYoutubeアプリからそのURIを開く
        return YouTubeIntents.createPlayVideoIntentWithOptions(context, id, true, false)
                .let {
                    // When the YouTube API service is not available, the play intent is replaced
                    // by a generic VIEW intent that uses the same data URI, so another handler can
                    // open it.
                    val result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context)
                    if (result == YouTubeInitializationResult.SUCCESS) {
                        it
                    } else {
                        Intent(Intent.ACTION_VIEW).setData(it.data)
                    }
                }
    }

    /**
     * Collects url, type, name, title and publisher per subtype, then sends one AppLog "open"
     * event and one Firebase "article_open" event.
     */
    private fun sendLog(content: AppContent, tab: Int) {
        var url: String? = null
        var type: String? = null
        var name: String? = null
        var title: String? = null
        var publisher: String? = null
        // Never reassigned, so every open is logged in the Article category.
        var category = AppLogEventUtils.Category.Article
        // when takes the first matching branch. If TrainNativeAppContent is a NativeAppContent, it
        // logs the train name and publisher instead of a url and title.
        when (content) {
            is WebAppContent -> {
                url = content.contentUrl()
                type = content.type.name
                title = content.title
            }
            is TrainNativeAppContent -> {
                name = content.trainName
                type = content.type.name
                publisher = content.publisher
            }
            is NativeAppContent -> {
                // Native content has no web URL, so an app deep link built from its uid stands in
                // for one.
                url = "welverix://article/${content.uid}"
                type = content.type.name
                title = content.title
                publisher = content.publisher
            }
        }
        // 開封ログ
        val areaCode = PreferenceUtils.loadInt(context, Const.IntegerKeys.AREA_CODE)
            .let { if (it == Const.DEFAULT_AREA_CODE) Const.AREA_CODE_TOKYO else it }
        AppLog.create(context)
                .setCategory(category)
                .setName("open")
                .apply {
                    // Fields left null by the branch above are not added as properties.
                    url?.let { setProperty("url", it) }
                    type?.let { setProperty("type", it) }
                    name?.let { setProperty("name", it) }
                    title?.let { setProperty("title", it) }
                    publisher?.let { setProperty("publisher", it) }
                }
                .setProperty("tab", tab)
                .setProperty("from", content.placement.generateFromLabel())
                .setProperty("area", AreaUtils.getPrefecture(areaCode).name)
                .setProperty("cities", CityCodeUtils.currentCityCodeNames(context))
                .build()

        // FB Analytics
        val fbLogParam = Bundle()
        // Unlike the AppLog event, these keys are put even when their values are null.
        fbLogParam.putString("url", url)
        fbLogParam.putString("type", type)
        fbLogParam.putString("title", title)
        // The guid is the content URL for web content and the deep link for native content. Other
        // subtypes get no guid.
        when (content) {
            is WebAppContent ->
                fbLogParam.putString("guid", url)
            is NativeAppContent ->
                fbLogParam.putString("guid", "welverix://article/${content.uid}")
        }
        FirebaseAnalytics.getInstance(context)
                .logEvent(
                        "article_open",
                        fbLogParam
                )
    }

}
