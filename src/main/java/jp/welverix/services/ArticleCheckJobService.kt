/*
 * Checks for newly arrived articles as a recurring background job and reports the outcome over
 * EventBus. createJob builds a network-constrained recurring job whose run window and linear retry
 * backoff come from the configured interval, flex and retry count. Each run that passes
 * AppStatusManager.checkAppStatus() starts a NewArrivalsContentFetcher for the stored area. The
 * fetch outcome reaches fetchComplete, which either posts a NewArticleArrivalsEvent carrying the
 * contents or the exception, or asks ScheduleJobService to schedule again when nothing arrived.
 */
package jp.welverix.services

import com.firebase.jobdispatcher.Constraint
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Job
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger

import jp.welverix.MyApplication
import jp.welverix.logic.AppStatusManager
import jp.welverix.logic.content.fetcher.ContentFetcher
import jp.welverix.logic.content.fetcher.NewArrivalsContentFetcher
import jp.welverix.model.GrandDateTime
import jp.welverix.model.content.Content
import jp.welverix.model.events.NewArticleArrivalsEvent
import jp.welverix.util.Configs
import jp.welverix.util.Const
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils

import org.greenrobot.eventbus.EventBus

class ArticleCheckJobService: CustomJobService() {

    override val interval: Int = Configs.IntegerOf.ServiceInterval.value
    override val flex: Int = Configs.IntegerOf.ServiceFlex.value
    override val retryCount: Int = Configs.IntegerOf.RetryCount.value

    override fun createJob(): Job {

        // アプリ側のDispatcherが無い場合はここで生成する
        val dispatcher = MyApplication.jobDispatcher ?: FirebaseJobDispatcher(GooglePlayDriver(this))
        val builder = dispatcher.newJobBuilder()

        builder.setService(ArticleCheckJobService::class.java)
        builder.setTag(tag)
        builder.setRecurring(true)
        builder.setLifetime(Lifetime.UNTIL_NEXT_BOOT)
        // The job becomes eligible flex seconds after scheduling and must run by interval seconds,
        // so flex should not exceed interval.
        builder.setTrigger(Trigger.executionWindow(flex, interval))
        builder.setConstraints(Constraint.ON_ANY_NETWORK)
        // Backoff starts at interval seconds and grows linearly up to interval * retryCount, for
        // example 60 and 3 give a cap of 180 seconds.
        builder.setRetryStrategy(dispatcher.newRetryStrategy(RetryStrategy.RETRY_POLICY_LINEAR, interval, interval * retryCount))

        return builder.build()
    }

    override fun onRunJob(jobParameters: JobParameters): Int {
        L.d("ArticleCheckJobService#onRunJob: ${jobParameters.tag}")
        if (!AppStatusManager.checkAppStatus()) {
            L.d("ArticleCheckJobService: BG")
            // Reporting success here skips the fetch without triggering a retry, and the recurring
            // schedule carries on.
            return com.firebase.jobdispatcher.JobService.RESULT_SUCCESS
        }
        L.d("ArticleCheckJobService: FG")

        L.d("ArticleCheckJobService date : ${GrandDateTime.date}")

        val fetcher = NewArrivalsContentFetcher(this)
        val areaCode = PreferenceUtils.loadInt(this, Const.IntegerKeys.AREA_CODE)
        // A stored area code equal to Const.DEFAULT_AREA_CODE is replaced by Const.AREA_CODE_TOKYO
        // before fetching.
        fetcher.taskNewArticle(fetchComplete, if (areaCode == Const.DEFAULT_AREA_CODE) Const.AREA_CODE_TOKYO else areaCode)

        // Success is returned without looking at the fetch outcome, which is handled only in
        // fetchComplete.
        return com.firebase.jobdispatcher.JobService.RESULT_SUCCESS
    }

    private val fetchComplete = object: ContentFetcher.FetchComplete<Content> {

        override fun success(contents: List<Content>) {
            val size = contents.size
            if (size > 0) {
                L.d("ArticleCheckJobService: fetched new article!!!: $size")
                EventBus.getDefault().post(NewArticleArrivalsEvent(contents, null))
            } else {
                L.d("ArticleCheckJobService: fetched nothing... retry?")
                // An empty result posts no event and only requests another schedule.
                ScheduleJobService.scheduleJob(this@ArticleCheckJobService)
            }
        }

        override fun fail(e: Exception) {
            L.d("ArticleCheckJobService: fetched fail")
            EventBus.getDefault().post(NewArticleArrivalsEvent(null, e))
        }
    }
}
