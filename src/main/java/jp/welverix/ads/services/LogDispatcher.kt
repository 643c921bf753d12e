/*
 * Queues or sends ad log uploads and supplies a device identifier for them. init stores a
 * WorkManager and starts loading the advertising id. Until init runs, schedule, cancel and
 * cancelAll do nothing because workManager is null. Jobs are enqueued as unique work named after
 * the Job, so each name has at most one pending request.
 */
package jp.welverix.ads.services

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import jp.welverix.ads.modules.LogSendWorker
import jp.welverix.ads.modules.LogSender
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

object LogDispatcher {

    internal var workManager: WorkManager? = null
    private val uuid: String = UUID.randomUUID().toString()
    var aaid: String? = null
    
    /**
     * The advertising id once it is loaded and tracking is not limited, otherwise a random UUID
     * that stays fixed for the life of the process.
     */
    val udid: String
        get() {
            return aaid ?: uuid
        }

    fun init(context: Context) {
        workManager = WorkManager.getInstance(context.applicationContext)
        asyncLoadAdId(context)
    }

    fun asyncLoadAdId(context: Context) {
        // getAdvertisingIdInfo blocks, so it runs on a new thread; a null result, a failure or
        // limited tracking leaves aaid null, and udid falls back to the UUID.
        thread start@ {
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                if (info == null) {
                    aaid = null
                    return@start
                }
                aaid = if (info.isLimitAdTrackingEnabled) { null } else { info.id }
            } catch (e: Exception) {
                aaid = null
                e.localizedMessage
            }
        }
    }

    fun schedule(job: Job) {
        val request = OneTimeWorkRequestBuilder<LogSendWorker>()
                .setInitialDelay(10000, TimeUnit.MILLISECONDS)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                .setConstraints (androidx.work.Constraints.Builder().build())
                .build()

        // REPLACE drops any pending request, so each new schedule call restarts the 10 second
        // delay.
        workManager?.enqueueUniqueWork(job.name, ExistingWorkPolicy.REPLACE, request)
    }

    fun immediately(job: Job) {
        LogSender().sendLog()
    }

    fun cancel(job: Job) {
        workManager?.cancelUniqueWork(job.name)
    }
    
    fun cancelAll() {
        workManager?.cancelAllWork()
    }
}
