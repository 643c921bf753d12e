/*
 * Process-wide registry of jobs keyed by jobName(): scheduleJob records and schedules a job only
 * when the application's dispatcher exists, and the stop methods call forceStop on recorded jobs
 * and remove them.
 */
package jp.welverix.services

import androidx.collection.ArrayMap

import jp.welverix.MyApplication
import jp.welverix.util.L

object ScheduleJobService {

    private val jobMap = ArrayMap<String, CustomJob>()

    fun forceStop(klass: Class<out CustomJob>) {
        // Looks up by simple class name, which equals jobName() for CustomJobService subclasses.
        jobMap.getOrDefault(klass.simpleName, null)?.also {
            it.forceStop()
            jobMap.remove(klass.simpleName)
        }
    }

    /** 動作中のJobを強制stopする */
    fun forceStopAll() {
        for (i in jobMap.size - 1 downTo 0) {
            jobMap.valueAt(i).forceStop()
        }
        jobMap.clear()
    }

    /** Jobをセット下さい */
    fun scheduleJob(customJob: CustomJob) {
        MyApplication.jobDispatcher?.also { dispatcher ->
            jobMap[customJob.jobName()] = customJob
            dispatcher.schedule(customJob.createJob())
            L.i("${customJob.jobName()}のスケジュール開始!")
        }
    }

}
