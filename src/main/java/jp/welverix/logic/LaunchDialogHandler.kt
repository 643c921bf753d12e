/*
 * Picks the single launch dialog to show, or null, by running checks in a fixed priority order and
 * returning the first that passes, so later checks never run once one matches. The force and
 * suggest update flags come from Firebase Remote Config when the handler is built. Every other
 * check reads preferences such as the install time, the review count, a log of suggested topics
 * and already-shown flags. The last check also writes preferences, so asking for the dialog
 * changes stored state.
 */
package jp.welverix.logic

import android.content.Context

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import jp.welverix.model.LaunchDialog
import jp.welverix.model.topics.FCMTopic
import jp.welverix.model.topics.KeyType
import jp.welverix.model.topics.Topic
import jp.welverix.util.AreaUtils
import jp.welverix.util.Const
import jp.welverix.util.Const.BooleanKeys
import jp.welverix.util.Const.IntegerKeys
import jp.welverix.util.Const.LTSVKeys
import jp.welverix.util.Const.LongKeys
import jp.welverix.util.Const.StringKeys
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils
import jp.welverix.util.StringUtils

import org.joda.time.Duration

/**
 * Default arguments are evaluated once per construction, so a Remote Config value activated later
 * reaches only handlers built after it.
 */
class LaunchDialogHandler(
        private val context: Context,
        // 番号は半角とそれ以外で異なるので注意
        // 改行したいときは改行文字を入れる
        private val updateText: String = """
            |1. 『コロナ・防災』タブにて、事件・事故・火災などの報告を受付開始しました。
            |2. 『コロナ・防災』タブにて『緊急車両出動』の表示が追加されました。
            |3. 『台風・災害』タブの名称が『気象・災害』に変更されました。
        """.trimMargin(),
        private val isForce: Boolean = FirebaseRemoteConfig.getInstance().getBoolean(Const.RemoteConfigKeys.SHOULD_FORCE_VERSION_UP),
        private val isSuggest: Boolean = FirebaseRemoteConfig.getInstance().getBoolean(Const.RemoteConfigKeys.SHOULD_SUGGEST_VERSION_UP)
) {

    companion object {
        /**
         * The review prompt needs a count above 5, and LaunchManager adds one per new launch day,
         * so it first qualifies on the sixth counted day.
         */
        private const val SHOULD_SHOW_REVIEW_COUNT = 5
    }

    // 強制アップデート
    private fun shouldShowForceVersionUp(): Boolean = isForce

    // 位置情報オンボーディングが必要かどうか
    private fun shouldShowGPSOnboarding(): Boolean {
        // 表示済かどうか
        if (PreferenceUtils.loadBoolean(context, BooleanKeys.ALREADY_SHOWN_GPS_ONBOARDING)) {
            return false
        }

        // デフォルト地域が選択されている場合
        return AreaUtils.currentAreas(context).find { it == Const.DEFAULT_AREA_CODE } != null
    }

    private fun shouldShowNotificationSuggestDialog(topic: Topic?): Boolean {
        if (topic == null) return false

        // インストール後3日以内のみ
        val installDate = PreferenceUtils.loadLong(context, LongKeys.INSTALL_DATE_MILLIS)
        // standardDays counts whole days only: an install 71 hours ago gives 2 and still
        // qualifies, while 72 hours gives 3 and stops the prompt.
        val duration = Duration(installDate, System.currentTimeMillis())
            .also { L.d("showNotificationSuggestDialogIfNeeded days: ${it.standardDays}, topicName ${topic.topicName}") }
        if (duration.standardDays >= 3) {
            // 3日以上経過しているので不要
            return false
        }

        if (topic == FCMTopic.General) return false

        // 登録を促したことのあるトピック
        val logText = PreferenceUtils.loadString(context, LTSVKeys.ALREADY_SUGGEST_TOPICS)
        val topicName = topic.topicName
        val topicMap = StringUtils.parseLTSVText(logText)
        "showNotificationSuggestDialogIfNeeded topicMap: $topicMap".also { L.d(it) }

        // The stored LTSV keys are the names of topics already prompted, so each topic is
        // suggested at most once.
        if (topicMap.containsKey(topicName)) return false

        // keyTypeがStringのトピックは、同じkeyTypeのトピックを一度でも促していればキャンセル
        if (topic.keyType() == KeyType.String) {
            // All String-keyed topics form one group: once any of them has been prompted, none of
            // the others is.
            val prefecturesTopics = FCMTopic.values().filter { it.keyType() == KeyType.String }
            val prefecturesTopicNames = prefecturesTopics
                .map { it.topicName }

            if (topicMap.keys.any { prefecturesTopicNames.contains(it) }) return false
        }

        return true
    }

    // レビューを促す必要があるかどうか
    private fun shouldShowReview(): Boolean {
        if (PreferenceUtils.loadBoolean(context, BooleanKeys.ALREADY_REVIEW_SHOWN)) return false

        val count = PreferenceUtils.loadInt(context, IntegerKeys.REVIEW_COUNT)

        // SHOULD_SHOW_REVIEW_COUNT回を超えて起動している場合
        return count > SHOULD_SHOW_REVIEW_COUNT
    }

    // アップデートダイアログが必要かどうか
    private fun shouldShowVersionUp(updateText: String): Boolean {
        // 表示済かどうか
        if (PreferenceUtils.loadBoolean(context, BooleanKeys.ALREADY_SHOWN_VERSION_UP_DIALOG)) {
            L.d("Already shown version-up dialog")
            return false
        }

        // A blank text is recorded as shown and stored, so later launches stop at the first check
        // without comparing texts.
        if (updateText.isBlank()) {
            // 表示する必要はない
            L.d("updateText is blank")
            PreferenceUtils.saveBoolean(context, BooleanKeys.ALREADY_SHOWN_VERSION_UP_DIALOG, true)
            PreferenceUtils.saveString(context, StringKeys.LAST_VERSION_UP_TEXT, updateText)
            return false
        }

        if (updateText == PreferenceUtils.loadString(context, StringKeys.LAST_VERSION_UP_TEXT)) {
            // 既に同じSharePreferenceの値があるときは表示しない
            L.d("Already shown updateText")
            PreferenceUtils.saveBoolean(context, BooleanKeys.ALREADY_SHOWN_VERSION_UP_DIALOG, true)
            return false
        }

        L.d("should Show VersionUp")
        // The text is stored before returning true, so a repeat call with the same text fails the
        // comparison above and each distinct text shows at most once. LaunchManager.justVersionUp
        // seeds this key with the same default text on a first run, so a fresh install skips it.
        PreferenceUtils.saveString(context, StringKeys.LAST_VERSION_UP_TEXT, updateText)

        return true
    }

    private fun shouldShowVersionUpSuggest(): Boolean {
        // A suggestion needs both the remote flag and a local flag that has not yet been set.
        if (!isSuggest) return false
        return !PreferenceUtils.loadBoolean(context, BooleanKeys.ALREADY_SUGGESTED_UPDATE)
    }

    /**
     * The order sets priority: a forced update hides everything else, and the version-up check,
     * which writes preferences, runs only when all the others fail.
     */
    fun whatShowLaunchDialog(topic: Topic? = null) = when {
        // 強制アップデート
        shouldShowForceVersionUp() -> LaunchDialog.ForceVersionUp

        // Push通知表示
        shouldShowNotificationSuggestDialog(topic) -> LaunchDialog.NotificationSuggest

        // GPSオンボーディング表示
        shouldShowGPSOnboarding() -> LaunchDialog.GPS

        // アップデート推奨
        shouldShowVersionUpSuggest() -> LaunchDialog.VersionUpSuggest

        // レビュー表示
        shouldShowReview() -> LaunchDialog.Review

        // バージョンアップ表示
        shouldShowVersionUp(updateText) -> LaunchDialog.VersionUp

        else -> null
    }
}
