/*
 * A modal-style screen whose onCreate sets no layout; finishing it always plays the modal close
 * animation pair.
 */
package jp.welverix.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.welverix.R

/**
 * 場所の設定画面Activity
 */
class PlaceSettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun finish() {
        super.finish()
        // The transition is applied right after finish, so closing uses these animations instead
        // of the default exit.
        overridePendingTransition(R.anim.modal_close_enter, R.anim.modal_close_exit)
    }

    companion object {

        /**
         * 場所の設定画面ActivityのIntentを生成する
         * @param context コンテキスト
         * @return [PlaceSettingActivity]のIntent
         */
        fun createIntent(context: Context) =
            Intent(context, PlaceSettingActivity::class.java)
    }
}
