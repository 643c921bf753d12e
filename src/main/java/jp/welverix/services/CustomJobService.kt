/*
 * Base for dispatcher job services whose subclasses supply interval, retry count and flex; these
 * form a lazy tag that forceStop cancels, and jobName returns the runtime class's simple name.
 */
package jp.welverix.services

import com.firebase.jobdispatcher.FirebaseJobDispatcher

import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.SimpleJobService

import jp.welverix.MyApplication
import jp.welverix.util.L

abstract class CustomJobService : SimpleJobService(), CustomJob {

    abstract val interval: Int
    abstract val retryCount: Int

    abstract val flex: Int

    /**
     * Built once on first use, e.g. interval 60 and flex 30 give "LogSubmitJobService | 60s |
     * 30f".
     */
    val tag: String by lazy {
        "${this::class.java.simpleName} | ${interval}s | ${flex}f"
    }

    override fun forceStop() {
        L.i("${this::class.java.simpleName}のforceStop()")

        val jobDispatcher = MyApplication.jobDispatcher ?: FirebaseJobDispatcher(GooglePlayDriver(this))
        // ドライバが利用可能な場合のみtagのJobをキャンセル
        jobDispatcher.cancel(tag)
    }

    override fun jobName(): String = this::class.java.simpleName

}
