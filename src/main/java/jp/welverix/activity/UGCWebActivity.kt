/*
 * Opens one of two web fragments, chosen by the type extra that the companion's intent builders
 * set, and puts it in the container on first creation only. The report builder also adds an item
 * id, which is handed to the report fragment; the post builder sets no id. Closing plays a
 * modal-close transition, and each start logs a screen view.
 */
package jp.welverix.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import jp.welverix.R
import jp.welverix.fragments.UGCWebPostFragment
import jp.welverix.fragments.UGCWebReportFragment
import jp.welverix.model.logs.AppLog
import jp.welverix.util.AppLogEventUtils

/**
 * UGCの投稿・通報を表示するActivity.
 */
class UGCWebActivity : AppCompatActivity(R.layout.activity_ugc_web) {

    /**
     * TypeからFragmentを選択する.
     */
    private fun selectFragment(type: String): Fragment? = when (type) {
        // ARGS_ID is set only by createReportWeb; when it is absent, null is passed to
        // newInstance.
        REPORT -> UGCWebReportFragment.newInstance(intent?.getStringExtra(ARGS_ID))
        POST -> UGCWebPostFragment()
        else -> null
    }

    companion object {
        const val ARGS_TYPE = "args_type"
        const val REPORT = "report"
        const val POST = "post"

        const val ARGS_ID = "args_id"

        fun createPostWeb(context: Context) = Intent(context, UGCWebActivity::class.java)
            .also { it.putExtra(ARGS_TYPE, POST) }

        fun createReportWeb(context: Context, itemId: String) = Intent(context, UGCWebActivity::class.java)
            .also { it.putExtra(ARGS_TYPE, REPORT) }
            .also { it.putExtra(ARGS_ID, itemId) }
    }

    override fun finish() {
        super.finish()
        // This runs after super.finish(), so the modal-close animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.modal_close_enter, R.anim.modal_close_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one. A missing or unknown type leaves the container empty.
        if (savedInstanceState == null) intent.extras?.let {
            it.getString(ARGS_TYPE)?.let { type ->
                selectFragment(type)?.let { fragment ->
                    supportFragmentManager.beginTransaction().also { transaction ->
                        transaction.replace(R.id.container, fragment)
                    }.commit()
                }
            }
        }
    }

    /**
     * ログ送信
     */
    override fun onStart() {
        // This runs on every start, so coming back from the background logs another view.
        super.onStart()
        AppLog.create(this).setCategory(AppLogEventUtils.Category.Screen)
            .setName("view")
            .setProperty("name", UGCWebActivity::class.java.simpleName)
            .build()
    }

}
