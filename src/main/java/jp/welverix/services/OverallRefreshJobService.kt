/*
 * Runs a one-shot job that submits app logs and announces a refresh over EventBus. createJob
 * builds a non-recurring, network-constrained job that runs between flex and interval seconds
 * after scheduling. onRunJob submits logs and then posts OverallRefreshEvent. onStopJob posts
 * OverallRefreshUnRegisterEvent before deferring to the superclass.
 */
package jp.welverix.services

import com.firebase.jobdispatcher.Constraint
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Job
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.Trigger

import jp.welverix.MyApplication
import jp.welverix.logic.logs.AppLogManager
import jp.welverix.model.events.OverallRefreshEvent
import jp.welverix.model.events.OverallRefreshUnRegisterEvent
import jp.welverix.util.Configs
import jp.welverix.util.L

import org.greenrobot.eventbus.EventBus

class OverallRefreshJobService: CustomJobService() {

    override val interval: Int = Configs.IntegerOf.OverallRefreshInterval.value
    override val flex: Int = Configs.IntegerOf.ServiceFlex.value
    override val retryCount: Int = Configs.IntegerOf.RetryCount.value

    override fun createJob(): Job {

        // アプリ側のDispatcherが無い場合はここで生成する
        val dispatcher = MyApplication.jobDispatcher ?: FirebaseJobDispatcher(GooglePlayDriver(this))
        val builder = dispatcher.newJobBuilder()

        builder.setService(OverallRefreshJobService::class.java)
        builder.setTag(tag)
        // It is not recurring, so each schedule produces at most one run.
        builder.setRecurring(false)
        builder.setLifetime(Lifetime.UNTIL_NEXT_BOOT)
        builder.setTrigger(Trigger.executionWindow(flex, interval))
        builder.setConstraints(Constraint.ON_ANY_NETWORK)

        return builder.build()
    }

    override fun onRunJob(jobParameters: JobParameters): Int {
        L.d("OverallRefreshJobService#onRunJob: ${jobParameters.tag}")
        // Logs are submitted before the refresh event is posted.
        AppLogManager.submitLogs(this)

        EventBus.getDefault().apply {
            post(OverallRefreshEvent())
        }
        return com.firebase.jobdispatcher.JobService.RESULT_SUCCESS
    }

    override fun onStopJob(job: JobParameters): Boolean {

        EventBus.getDefault().post(OverallRefreshUnRegisterEvent())

        // The superclass result is returned to the dispatcher, which uses it to decide whether the
        // stopped job is retried.
        return super.onStopJob(job)
    }
}
