/*
 * Does launch bookkeeping once per construction, then answers launch questions from the stored
 * results. The init block runs its steps in order. It marks the first launch and records the
 * install time. It loads or seeds the last launch time, reopens the review prompt when the leading
 * version number grows, and counts a new launch day. The order matters because checkReviewCount
 * compares against lastLaunchMillis, which initLaunchDate fills. Public methods pick a dialog,
 * report days since install, detect a version change against a stored version code and send an
 * Adjust retention event.
 */
package jp.welverix.logic

import android.app.Activity
import android.content.pm.PackageManager
import android.text.TextUtils

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent

import jp.welverix.model.AdjustRetentionEvent
import jp.welverix.model.logs.AppLog
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.AreaUtils
import jp.welverix.util.Const
import jp.welverix.util.Const.BooleanKeys
import jp.welverix.util.Const.IntegerKeys.PASSING_DAY
import jp.welverix.util.Const.IntegerKeys.REVIEW_COUNT
import jp.welverix.util.Const.StringKeys
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils
import jp.welverix.util.StringUtils

import org.joda.time.DateTime

/**
 * now is used only by the init steps; isSameDayLaunch reads the clock itself instead.
 */
class LaunchManager(
        private val activity: Activity,
        now: DateTime = DateTime(),
        private val versionName: String = "7.10.0"
) {

    companion object {
        private val SHOULD_SHOW_REVIEW_COUNT = 5
    }

    /**
     * This enum is separate from the jp.welverix.model.LaunchDialog that LaunchDialogHandler
     * returns.
     */
    enum class LaunchDialog {
        GPS, Review, VersionUp, None
    }

    val isFirstLaunch: Boolean

    /**
     * Holds the stored last launch time as loaded at start, or the current time on a first run.
     * checkReviewCount writes a newer value to preferences but not to this field.
     */
    private var lastLaunchMillis: Long = 0L

    // バージョン名の先頭部分を取り出して利用する
    private fun removePatchVersion(): String = versionName
            .split(Regex("""\."""))
            .let { string ->
                string.subList(0, string.indexOfLast { it != "" } + 1)
            }
            .let {
                // Only the first dot-separated part is kept, so "7.10.0" gives "7". Trailing empty
                // parts are cut first, and if nothing remains, as with "" or ".", the result is
                // "0".
                if (it.isNotEmpty()) it[0] else "0"
            }

    private fun checkMinorUpdate(minorVersion: String) {
        val loadedMinorVersion = PreferenceUtils.loadString(activity, StringKeys.LAST_VERSION_NAME)

        // Compares as integers when both values parse, otherwise as strings. "10" after "9" counts
        // as newer, which string order would not give. The value is saved either way, so each
        // increase triggers the reset once.
        val isNewer = minorVersion.toIntOrNull()?.let { current ->
            loadedMinorVersion.toIntOrNull()?.let { loaded -> current > loaded }
        } ?: (minorVersion > loadedMinorVersion)
        if (isNewer) {
            reviewShowAgain()
        }
        PreferenceUtils.saveString(activity, StringKeys.LAST_VERSION_NAME, minorVersion)
    }

    private fun checkReviewCount(now: DateTime) {
        // Runs at most once per calendar day, so both counters count launch days, not launches.
        if (isSameDayLaunch()) return

        // 日数加算
        val passingDay = PreferenceUtils.loadInt(activity, PASSING_DAY) + 1
        PreferenceUtils.saveInt(activity, PASSING_DAY, passingDay)

        AppLog.create(activity)
                .setCategory(AppLogEventUtils.Category.Launch)
                .setName("passing_day")
                .setProperty("day", passingDay)
                .build()

        // レビュー回数加算
        PreferenceUtils.saveInt(activity, REVIEW_COUNT, PreferenceUtils.loadInt(activity, REVIEW_COUNT) + 1)

        // Saving today's time makes later launches on the same day stop at the same-day check
        // above.
        PreferenceUtils.saveLong(activity, Const.LongKeys.LAST_LAUNCH_DATE_MILLIS, now.millis)
    }

    /**
     * インストール日時の記録
     */
    private fun initInstallDate(now: DateTime) {
        // A positive stored value means the install time is already recorded, so it is never
        // overwritten.
        if (PreferenceUtils.loadLong(activity, Const.LongKeys.INSTALL_DATE_MILLIS) > 0L) return

        // インストール日時取得
        val installDate = try {
            // firstInstallTime is the package's first install time; if the package lookup fails,
            // the current time is used instead.
            val packageInfo = activity.packageManager.getPackageInfo("jp.welverix", PackageManager.GET_META_DATA)
            packageInfo.firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            // 取得できなければ現在時刻
            now.millis
        }

        PreferenceUtils.saveLong(activity, Const.LongKeys.INSTALL_DATE_MILLIS, installDate)
    }

    /**
     * アプリの最終起動日時を記録
     */
    private fun initLaunchDate(now: DateTime) {
        val lastLaunchDate = PreferenceUtils.loadLong(activity, Const.LongKeys.LAST_LAUNCH_DATE_MILLIS)
        // Once recorded, the stored time is only loaded. On a first run it is set to now, so
        // checkReviewCount in the same init sees a same-day launch and the first day adds neither
        // a passing day nor a review count.
        if (lastLaunchDate > 0) {
            // 既に記録済なので何もしない
            lastLaunchMillis = lastLaunchDate
            return
        }

        lastLaunchMillis = now.millis
        // 最終起動日時がなければ現在時刻を設定
        PreferenceUtils.saveLong(activity, Const.LongKeys.LAST_LAUNCH_DATE_MILLIS, lastLaunchMillis)
        // 起動日数をリセット
        PreferenceUtils.saveInt(activity, PASSING_DAY, 0)

        AppLog.create(activity)
                .setCategory(AppLogEventUtils.Category.Launch)
                .setName("passing_day")
                .setProperty("day", 0)
                .build()
    }

    // 同じ日内に起動しているかチェック
    private fun isSameDayLaunch(): Boolean {
        val now = DateTime.now()
        val nowDay = now.dayOfYear
        val lastInit = DateTime(lastLaunchMillis)
        val lastDay = lastInit.dayOfYear

        "lastLaunchMillis: $lastLaunchMillis, now Millis: ${now.millis}".also { L.d(it) }
        L.d("lastInit dateTime: $lastInit, now dateTime: $now")

        // Both the day of year and the year must match, so the same date in another year counts as
        // a new day. Both DateTimes use the default time zone.
        return nowDay == lastDay && now.year == lastInit.year
    }

    /**
     * 最初の起動時ならtrueを返す
     */
    private fun setFirstLaunch(): Boolean = if (!PreferenceUtils.loadBoolean(activity, BooleanKeys.ALREADY_FIRST_LAUNCHED)) {
        L.d("Launching first launch.")

        PreferenceUtils.saveBoolean(activity, BooleanKeys.ALREADY_FIRST_LAUNCHED, true)
        // A fresh install starts with the version-up dialog marked as shown, so no update notes
        // appear until justVersionUp clears the flag.
        PreferenceUtils.saveBoolean(activity, BooleanKeys.ALREADY_SHOWN_VERSION_UP_DIALOG, true)


        true
    } else {
        L.d("Already launched.")

        false
    }

    // 位置情報オンボーディングが必要かどうか
    private fun shouldShowGPSOnboarding(): Boolean {
        // 表示済かどうか
        if (PreferenceUtils.loadBoolean(activity, BooleanKeys.ALREADY_SHOWN_GPS_ONBOARDING)) {
            return false
        }

        // デフォルト地域が選択されている場合
        return AreaUtils.currentAreas(activity).find { it == Const.DEFAULT_AREA_CODE } != null
    }

    // レビューを促す必要があるかどうか
    private fun shouldShowReview(): Boolean {
        if (PreferenceUtils.loadBoolean(activity, BooleanKeys.ALREADY_REVIEW_SHOWN)) {
            return false
        }

        val count = PreferenceUtils.loadInt(activity, REVIEW_COUNT)

        // SHOULD_SHOW_REVIEW_COUNT回を超えて起動している場合
        return count > SHOULD_SHOW_REVIEW_COUNT
    }

    // updateTextを表示する必要があるかどうか
    private fun shouldShowVersionUp(): Boolean {
        // Depends only on the flag, unlike LaunchDialogHandler, which also compares the stored
        // update text.
        if (PreferenceUtils.loadBoolean(activity, BooleanKeys.ALREADY_SHOWN_VERSION_UP_DIALOG)) {
            return false
        }

        return true
    }

    // インストールからの日数を返す
    fun calculateLaunchDate(): Int? {
        val installMillis = PreferenceUtils.loadLong(activity, Const.LongKeys.INSTALL_DATE_MILLIS)
        if (installMillis <= 0) {
            return null
        }

        // Only days 1 through 7 are reported. A day of 0 or below, day 8 onward, or an unrecorded
        // install time all give null.
        val days = StringUtils.formatDateDiff(installMillis)

        // 1日から7日の範囲外はnull
        if (1 > days || 7 < days) {
            return null
        }
        return days
    }

    fun sendAdjustRetentionLog() {
        val installMillis = PreferenceUtils.loadLong(activity, Const.LongKeys.INSTALL_DATE_MILLIS)
        if (installMillis <= 0) return

        val days = StringUtils.formatDateDiff(installMillis)
        // fromDay can return null for a day with no event, and then nothing is sent.
        val event = AdjustRetentionEvent.fromDay(days)

        event?.let { Adjust.trackEvent(AdjustEvent(it.token())) }
    }

    // versionUpしているか判断
    // 新しいversionがあればtrueなはず
    // 先ほどまで起動していた時のversionと動いている時のversionの比較
    fun justVersionUp(): Boolean {
        // A negative stored code is treated as never saved, and 213 is the value compared against
        // and stored below.
        var versionCode = PreferenceUtils.loadInt(activity, Const.IntegerKeys.VERSION_CODE)

        // VersionCodeが未保存のとき
        if (versionCode < 0) {
            // 初回起動時のversion保存
            versionCode = 213
            // On a first run, both version names are seeded with the current name and the update
            // text is stored to match LaunchDialogHandler's default. As a result, no version-up is
            // reported and that dialog is skipped.
            PreferenceUtils.saveInt(activity, Const.IntegerKeys.VERSION_CODE, versionCode)

            PreferenceUtils.saveString(activity, Const.StringKeys.OLD_VERSION_NAME, versionName)

            PreferenceUtils.saveString(activity, StringKeys.TMP_OLD_VERSION_NAME, versionName)

            PreferenceUtils.saveString(activity, Const.StringKeys.LAST_VERSION_UP_TEXT, """
                |1. 『コロナ・防災』タブにて、事件・事故・火災などの報告を受付開始しました。
                |2. 『コロナ・防災』タブにて『緊急車両出動』の表示が追加されました。
                |3. 『台風・災害』タブの名称が『気象・災害』に変更されました。
            """.trimMargin())

            return false
        }

        if (versionCode < 213) {
            // アップデートされた時
            L.d("justVersionUp 最終VersionCode追加")
            // 最新のVersionCodeを保存
            PreferenceUtils.saveInt(activity, Const.IntegerKeys.VERSION_CODE, 213)

            // 古いVersionNameの情報をいれる
            var oldVersionName = PreferenceUtils.loadString(activity, Const.StringKeys.OLD_VERSION_NAME)
            // 現在時刻までinstall or updateした時に何回も踏まれる対策
            var tmpVersionName = PreferenceUtils.loadString(activity, StringKeys.TMP_OLD_VERSION_NAME)

            // どちらかが空だったら現在Versionの情報を入れておく
            if (TextUtils.isEmpty(oldVersionName) || TextUtils.isEmpty(tmpVersionName)) {
                // If either stored name is missing, both are set to the current name and the
                // version-up flag is cleared.
                oldVersionName = versionName
                PreferenceUtils.saveString(activity, Const.StringKeys.OLD_VERSION_NAME, oldVersionName)

                tmpVersionName = versionName
                // 現在起動時のVersionNameを保存しておく
                PreferenceUtils.saveString(activity, Const.StringKeys.TMP_OLD_VERSION_NAME, tmpVersionName)

                // 既に表示済みだったら消す
                PreferenceUtils.remove(activity, BooleanKeys.ALREADY_SHOWN_VERSION_UP_DIALOG)

                return true
            }

            // 現在時刻までinstall or updateした時に何回も踏まれる対策
            PreferenceUtils.saveString(activity, Const.StringKeys.OLD_VERSION_NAME, tmpVersionName)
            // Together with the save just above, the names shift: for example, a stored TMP of
            // "7.9.0" and a current "7.10.0" give OLD "7.9.0" and TMP "7.10.0". The code is now
            // 213, so later launches skip this block.
            PreferenceUtils.saveString(activity, Const.StringKeys.TMP_OLD_VERSION_NAME, versionName)

            // 既に表示済みだったら消す
            PreferenceUtils.remove(activity, BooleanKeys.ALREADY_SHOWN_VERSION_UP_DIALOG)

            // Clearing the shown flag lets VersionUp be chosen again by either dialog picker.
            return true
        }

        return false
    }

    // ReviewCountをリセット
    fun resetReviewCount() {
        PreferenceUtils.saveInt(activity, REVIEW_COUNT, 0)
    }

    /**
     * Reopens the review prompt and restarts its day count; checkMinorUpdate calls it when the
     * leading version number grows.
     */
    private fun reviewShowAgain() {
        L.d("review count reset")
        PreferenceUtils.saveBoolean(activity, Const.BooleanKeys.ALREADY_REVIEW_SHOWN, false)
        resetReviewCount()
    }

    // 各ダイアログが必要かどうか
    fun whatShowLaunchDialogs(): LaunchDialog = when {

        // 位置情報オンボーディング
        shouldShowGPSOnboarding() -> LaunchDialog.GPS

        // 評価オンボーディング
        shouldShowReview() -> LaunchDialog.Review

        // アップデート内容を表示
        shouldShowVersionUp() -> LaunchDialog.VersionUp

        else -> LaunchDialog.None

    }

    init {
        isFirstLaunch = setFirstLaunch()

        initInstallDate(now)

        initLaunchDate(now)

        val formatVersion = removePatchVersion()

        checkMinorUpdate(formatVersion)

        checkReviewCount(now)
    }
}
