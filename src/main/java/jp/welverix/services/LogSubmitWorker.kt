/*
 * Runs a one-shot background job that submits stored app logs and asks WorkManager to run it again
 * while AppStatusManager.checkAppStatus() returns true. createWorkRequest builds the request, and
 * doWork submits first, then picks success or retry.
 */
package jp.welverix.services

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import jp.welverix.logic.AppStatusManager
import jp.welverix.logic.logs.AppLogManager

class LogSubmitWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        fun createWorkRequest(): OneTimeWorkRequest {
            return OneTimeWorkRequest.Builder(LogSubmitWorker::class.java)
                .setConstraints(Constraints.Builder().build())
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                .build()
        }
    }

    override fun doWork(): Result {
        AppLogManager.submitLogs(context)
        return if (!AppStatusManager.checkAppStatus()) {
            Result.success()
        } else {
            Result.retry()
        }
    }
}
