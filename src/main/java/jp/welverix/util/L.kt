package jp.welverix.util

import android.os.Debug
import android.util.Log
import jp.welverix.BuildConfig

/**
 * ログ用.
 */
object L {
    private val TAG = "jp.welverix"

    /**
     * INFOログ出力(ビルド種別に関わらず出力).
     * @param tag    タグ.
     * @param msg    メッセージ.
     */
    fun a(tag: String, msg: String) {
        // Logs in every build type, unlike i, which is silent in release builds.
        Log.i(tag, msg)
    }

    /**
     * DEBUGログ出力(リリースビルドでは出力しない).
     * @param tag    タグ.
     * @param msg    メッセージ.
     */
    fun d(tag: String, msg: String) {
    }

    /**
     * ERRORログ出力.
     * @param tag    タグ.
     * @param msg    メッセージ.
     */
    fun e(tag: String, msg: String) {
        // Errors are logged in every build type.
        Log.e(tag, msg)
    }

    /**
     * ERRORログ出力(例外付き).
     * @param tag    タグ.
     * @param msg    メッセージ.
     * @param tr     例外.
     */
    fun e(tag: String, msg: String?, tr: Throwable?) {
        Log.e(tag, msg, tr)
    }

    /**
     * ヒープ情報(KB)を取得する
     *
     * @param tag タグ名.
     */
    fun heap(tag: String) {
        // Skipped in release builds. Sizes are divided by 1024 to give kilobytes, e.g. 2097152
        // bytes becomes 2048.
        if (BuildConfig.BUILD_TYPE != "release") {
            val nativeHeapFreeSize = Debug.getNativeHeapFreeSize()
            val kilo: Long = 1024
            (nativeHeapFreeSize / kilo).toString()
            (Debug.getNativeHeapAllocatedSize() / kilo).toString()
            (Debug.getNativeHeapSize() / kilo).toString()
        }
    }

    /**
     * INFOログ出力(リリースビルド以外のみ).
     * @param tag    タグ.
     * @param msg    メッセージ.
     */
    fun i(tag: String, msg: String) {
        // The build type must equal "release" exactly to stay silent; every other type, including
        // custom ones, logs.
        if (BuildConfig.BUILD_TYPE != "release") {
            Log.i(tag, msg)
        }
    }

    /**
     * VERBOSEログ出力(リリースビルドでは出力しない).
     * @param msg メッセージ.
     */
    fun v(msg: String = "") {
    }

    /**
     * WARNログ出力(リリースビルドでは出力しない).
     * @param tag    タグ.
     * @param msg    メッセージ.
     */
    fun w(tag: String, msg: String) {
    }

    /**
     * DEBUGログ出力(リリースビルドでは出力しない).
     * @param msg    メッセージ.
     */
    fun d(msg: String) {
    }

    /**
     * WARNログ出力(リリースビルドでは出力しない).
     * @param msg    メッセージ.
     */
    fun w(msg: String) {
    }

    /**
     * DEBUGログ出力. The message is built only when it is logged.
     * @param msg    メッセージを返す関数.
     */
    fun d(msg: () -> String) {
        d(msg())
    }

    /**
     * DEBUGログ出力: `L { "..." }` is the same as `L.d { "..." }`.
     * @param msg    メッセージを返す関数.
     */
    operator fun invoke(msg: () -> String) {
        d(msg)
    }

    /**
     * DEBUGログ出力(d(msg)と同じ).
     * @param msg    メッセージ.
     */
    fun dm(msg: String) {
        d(msg)
    }

    /**
     * ERRORログ出力.
     * @param msg    メッセージ.
     */
    fun e(msg: String) {
        e(TAG, msg)
    }

    /**
     * INFOログ出力(リリースビルド以外のみ).
     * @param msg    メッセージ.
     */
    fun i(msg: String) {
        i(TAG, msg)
    }

    /**
     * INFOログ出力(リリースビルド以外のみ). The values are joined with ", ".
     * @param values 値.
     */
    fun i(vararg values: Any?) {
        i(TAG, values.joinToString(", "))
    }

    /**
     * INFOログ出力(i(msg)と同じ).
     * @param msg    メッセージ.
     */
    fun log(msg: String) {
        i(TAG, msg)
    }

    /**
     * 値をINFOログ出力(i(values)と同じ).
     * @param values 値.
     */
    fun all(vararg values: Any?) {
        i(*values)
    }
}
