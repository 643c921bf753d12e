package jp.welverix.services

import g.c.a.n_2

/**
 * ScheduleJobService stores jobs under jobName(), and forceStop(Class) looks them up by the
 * class's simple name.
 */
interface CustomJob {
    fun jobName(): String
    fun createJob(): n_2
    fun forceStop()
}
