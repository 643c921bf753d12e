package jp.welverix.ads.modules

import g.c.a.r
import g.c.a.y

import jp.welverix.ads.services.LogDispatcher

class LogScheduleService : y() {
    override fun onRunJob(job: r): Int {
        // Loads the ad id only while none is cached.
        if (LogDispatcher.aaid == null) LogDispatcher.asyncLoadAdId(this)
        val success = LogSender().sendLog()
        return when (success) {
            true -> 1
            false -> 0
        }
    }
}
