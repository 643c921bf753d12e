/*
 * Runs as a scheduled job that starts an ad-id load when none is cached, sends logs once, and
 * returns 1 when sending reports true, otherwise 0.
 */
package jp.welverix.ads.modules

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.SimpleJobService

import jp.welverix.ads.services.LogDispatcher

class LogScheduleService : SimpleJobService() {
    override fun onRunJob(job: JobParameters): Int {
        if (LogDispatcher.aaid == null) LogDispatcher.asyncLoadAdId(this)
        val success = LogSender().sendLog()
        return when (success) {
            true -> 1
            false -> 0
        }
    }
}
