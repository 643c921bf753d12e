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
    fun v(msg: String) {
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
}
