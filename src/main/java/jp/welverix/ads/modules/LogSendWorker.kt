/*
 * Runs a background WorkManager job that sends stored logs. doWork asks LogDispatcher to load the
 * ad ID when none is held, then hands the upload to LogSender. The companion builds the one-time
 * request that schedules the job.
 */
package jp.welverix.ads.modules

import android.content.Context

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters

import java.util.concurrent.TimeUnit

import jp.welverix.ads.services.LogDispatcher

internal class LogSendWorker(private val context: Context, workerParams: WorkerParameters): Worker(context, workerParams) {
    override fun doWork(): Result {
        //aaidのbackup
        if (LogDispatcher.aaid == null) {
            LogDispatcher.asyncLoadAdId(context)
        }

        val response = LogSender().sendLog()
        return if (response) Result.failure() else Result.success()
    }

    companion object {
        /**
         * The request starts 10 s after enqueueing, sets linear backoff criteria of 10 s and adds
         * no constraints. Because T is reified, the cast is checked at runtime: T must be
         * OneTimeWorkRequest or a supertype such as WorkRequest, or a ClassCastException is
         * thrown.
         */
        inline fun <reified T : WorkRequest> createWorkRequest(): T {
            return OneTimeWorkRequestBuilder<LogSendWorker>()
                .setInitialDelay(10_000L, TimeUnit.MILLISECONDS)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10_000L, TimeUnit.MILLISECONDS)
                .setConstraints(Constraints.Builder().build())
                .build() as T
        }
    }
}
