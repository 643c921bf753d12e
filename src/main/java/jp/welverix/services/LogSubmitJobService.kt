package jp.welverix.services

import com.firebase.jobdispatcher.FirebaseJobDispatcher

import g.c.a.g_2
import g.c.a.n_2
import g.c.a.r
import g.c.a.z

import jp.welverix.MyApplication
import jp.welverix.logic.AppStatusManager
import jp.welverix.logic.logs.AppLogManager
import jp.welverix.util.Configs
import jp.welverix.util.L

class LogSubmitJobService : CustomJobService() {

    override val interval: Int = Configs.IntegerOf.ServiceInterval.value
    override val flex: Int = Configs.IntegerOf.ServiceFlex.value
    override val retryCount: Int = Configs.IntegerOf.RetryCount.value

    override fun createJob(): n_2 {
        val jobDispatcher = MyApplication.jobDispatcher ?: FirebaseJobDispatcher(g_2(this))
        val builder = n_2.b(jobDispatcher.b)
        builder.b = LogSubmitJobService::class.java.name
        // Same tag that forceStop() cancels by.
        builder.d = tag
        builder.f = 1
        builder.i = true
        builder.e = z.a(flex, interval)
        // Values derive from interval; e.g. interval 60 and retryCount 3 give 60 and 180.
        builder.h = jobDispatcher.b(2, interval, interval * retryCount)

        // 既存の制約の末尾に制約を追加
        val constraints = builder.g_3
        // Appends 2 after any existing constraints; with none, the array holds only 2.
        val size = if (constraints == null) 1 else constraints.size + 1
        val newConstraints = IntArray(size)
        if (constraints != null && constraints.isNotEmpty()) {
            System.arraycopy(constraints, 0, newConstraints, 0, constraints.size)
        }
        newConstraints[size - 1] = 2
        builder.g_3 = newConstraints

        return builder.g()
    }


    /**
     * Logs are submitted on every run. Returns 0 when checkAppStatus() is false, otherwise 1,
     * which is logged as a reschedule.
     */
    override fun onRunJob(jobParameters: r): Int {
        L.i("${jobParameters.tag}開始")
        AppLogManager.submitLogs(this)

        if (!AppStatusManager.checkAppStatus()) {
            L.i("${jobParameters.tag}終了")
            return 0
        }

        L.i("${jobParameters.tag}リスケ")
        return 1
    }
}
