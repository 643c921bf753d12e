/*
 * Contract for a named background job that can be built and force-stopped.
 */
package jp.welverix.services

import com.firebase.jobdispatcher.Job

interface CustomJob {
    fun jobName(): String
    fun createJob(): Job
    fun forceStop()
}
