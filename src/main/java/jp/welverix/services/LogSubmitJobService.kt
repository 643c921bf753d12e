/*
 * Recurring job that submits app logs: createJob builds the dispatcher job from Configs values and
 * the inherited tag, and onRunJob submits logs on each run, then either ends or asks for a
 * reschedule based on the app status check.
 */
package jp.welverix.services

import com.firebase.jobdispatcher.FirebaseJobDispatcher

import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Job
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.Trigger

import jp.welverix.MyApplication
import jp.welverix.logic.AppStatusManager
import jp.welverix.logic.logs.AppLogManager
import jp.welverix.util.Configs
import jp.welverix.util.L

class LogSubmitJobService : CustomJobService() {

    override val interval: Int = Configs.IntegerOf.ServiceInterval.value
    override val flex: Int = Configs.IntegerOf.ServiceFlex.value
    override val retryCount: Int = Configs.IntegerOf.RetryCount.value

    override fun createJob(): Job {
        val jobDispatcher = MyApplication.jobDispatcher ?: FirebaseJobDispatcher(GooglePlayDriver(this))
        val builder = jobDispatcher.newJobBuilder()
        builder.setService(LogSubmitJobService::class.java)
        builder.setTag(tag)
        builder.setLifetime(1)
        builder.setRecurring(true)
        // Runs between flex and interval seconds after scheduling, e.g. 30 and 60.
        builder.setTrigger(Trigger.executionWindow(flex, interval))
        // Backoff starts at interval seconds and is capped at interval × retryCount, e.g. 60 and 3
        // give 60s up to 180s.
        builder.setRetryStrategy(jobDispatcher.newRetryStrategy(2, interval, interval * retryCount))

        // 既存の制約の末尾に制約を追加
        val constraints = builder.constraints
        // One slot more than any existing constraints, so e.g. [1] becomes [1, 2]; with none set
        // the array is just [2].
        val size = if (constraints == null) 1 else constraints.size + 1
        val newConstraints = IntArray(size)
        if (constraints != null && constraints.isNotEmpty()) {
            System.arraycopy(constraints, 0, newConstraints, 0, constraints.size)
        }
        newConstraints[size - 1] = 2
        builder.setConstraints(*newConstraints)

        return builder.build()
    }


    override fun onRunJob(jobParameters: JobParameters): Int {
        L.i("${jobParameters.tag}開始")
        AppLogManager.submitLogs(this)

        // Logs are sent before this check on every run; a false status returns 0, otherwise 1.
        if (!AppStatusManager.checkAppStatus()) {
            L.i("${jobParameters.tag}終了")
            return 0
        }

        L.i("${jobParameters.tag}リスケ")
        return 1
    }
}
