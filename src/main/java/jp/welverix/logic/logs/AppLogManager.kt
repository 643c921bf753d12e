/*
 * Collects log metadata and stores JSON log records on disk so they can be uploaded in batches to
 * an Amazon Kinesis stream. initialize must run first: it builds the shared recorder, fills
 * appLogVariableData with a stored client id and stored profile values, and starts a background
 * thread that adds the advertising id later. saveLogsLocal writes one record into the recorder's
 * local store, and submitLogs sends everything queued; both try to build the recorder again if it
 * is still null. Failures are logged and never rethrown; IllegalStateException is also reported to
 * Crashlytics.
 */
package jp.welverix.logic.logs

import android.content.Context

import com.amazonaws.AmazonClientException
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorderConfig
import com.amazonaws.regions.Regions
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.UUID

import jp.welverix.model.ads.Attribute
import jp.welverix.model.logs.AppLogVariableData
import jp.welverix.util.Const.StringKeys
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils

object AppLogManager {
    /**
     * Null until createRecorder succeeds. saveLogsLocal and submitLogs try to create it again
     * while it is still null.
     */
    var kinesisRecorder: KinesisRecorder? = null

    /**
     * Shared mutable data. asyncLoadAdId writes adId and isEnableAdId from a worker thread, so
     * those two fields can still hold their defaults right after initialize returns.
     */
    var appLogVariableData =
            AppLogVariableData()

    fun initialize(context: Context) {
        L.d("initialize")

        initializeDir(
            context = context
        )

        appLogVariableData.uuid =
                getUUID(context)

        appLogVariableData.gender =
                PreferenceUtils.loadString(context, StringKeys.GENDER)

        appLogVariableData.age =
                PreferenceUtils.loadString(context, StringKeys.AGE)

        asyncLoadAdId(
            context = context
        )
    }

    /**
     * Returns the value stored under StringKeys.AD_ID. When that value is empty, a random UUID is
     * made, set as the Crashlytics user id and saved there, so every later call returns the same
     * id.
     */
    private fun getUUID(context: Context): String {
        val uuid = with(PreferenceUtils.loadString(context, StringKeys.AD_ID)) {
            if (isEmpty()) {
                UUID.randomUUID().toString().apply {
                    // クライアントUUIDの収集
                    FirebaseCrashlytics.getInstance().setUserId(this)
                    PreferenceUtils.saveString(context, StringKeys.AD_ID, this)
                }
            } else {
                this
            }
        }
        return uuid
    }

    /**
     * Only non-null fields overwrite. A null gender or age keeps the earlier value, and enum
     * values are stored by their name string.
     */
    fun updateAttribute(attribute: Attribute) {
        attribute.gender?.let {
            appLogVariableData.gender = it.name
        }
        attribute.age?.let {
            appLogVariableData.age = it.name
        }
    }


    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks, so it runs on its own thread. isEnableAdId
     * is the inverse of the limit-ad-tracking flag. Any exception is only logged and leaves both
     * fields unchanged.
     */
    private fun asyncLoadAdId(context: Context) {
        Thread(Runnable {
            try {
                val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)!!
                val adId = advertisingIdInfo.id
                val enableAdId = !advertisingIdInfo.isLimitAdTrackingEnabled
                L.d("adId = $adId")
                appLogVariableData.adId = adId
                appLogVariableData.isEnableAdId = enableAdId
            } catch (exception: Exception) {
                L.d(exception.localizedMessage)
            }
        }).start()
    }

    /**
     * On failure kinesisRecorder stays null, and the next saveLogsLocal or submitLogs call tries
     * again.
     */
    private fun initializeDir(context: Context) {
        try {
            kinesisRecorder = createRecorder(
                context,
                createTimeoutConfig()
            )
        } catch (ace: AmazonClientException) {
            L.e(ace.localizedMessage)
        } catch (ise: IllegalStateException) {
            L.e(ise.localizedMessage)
            FirebaseCrashlytics.getInstance().recordException(ise)
        }
    }

    fun saveLogsLocal(
        context: Context,
        jsonString: String
    ) {
        // saveRecord returns Unit, so the elvis branch runs only when kinesisRecorder is null. In
        // that case it builds a recorder and saves the same record once.
        try {
            kinesisRecorder?.saveRecord(jsonString, "monaca-log-prod")
                ?: run {
                    kinesisRecorder = createRecorder(
                        context,
                        createTimeoutConfig()
                    )
                    kinesisRecorder?.saveRecord(jsonString, "monaca-log-prod")
                }
        } catch (ace: AmazonClientException) {
            L.e(ace.localizedMessage)
        } catch (npe: NullPointerException) {
            L.e(npe.localizedMessage)
        } catch (ise: IllegalStateException) {
            L.e(ise.localizedMessage)
            FirebaseCrashlytics.getInstance().recordException(ise)
        }
    }

    /**
     * Sends every record buffered by saveLogsLocal. If the recorder is missing, it is created
     * first, and an empty store is submitted.
     */
    fun submitLogs(context: Context) {
        L.d(" start sending logs ")
        try {
            kinesisRecorder?.submitAllRecords()
                ?: run {
                    kinesisRecorder = createRecorder(
                        context,
                        createTimeoutConfig()
                    )
                    kinesisRecorder?.submitAllRecords()

                }
        } catch (ace: AmazonClientException) {
            L.e(ace.localizedMessage)
        } catch (ise: IllegalStateException) {
            L.e(ise.localizedMessage)
            FirebaseCrashlytics.getInstance().recordException(ise)
        }
    }


    /**
     * maxErrorRetry 3 allows up to 4 attempts per request. Each attempt waits at most 5000 ms to
     * connect and 5000 ms between reads.
     */
    private fun createTimeoutConfig() =
        KinesisRecorderConfig().apply {
            clientConfiguration.apply {
                maxErrorRetry = 3
                connectionTimeout = 5000
                socketTimeout = 5000
            }
        }

    /**
     * Returns the existing recorder when one is set, so repeated calls never build a second one.
     * Otherwise it creates one that buffers in context.cacheDir in US_EAST_1 with Cognito caching
     * credentials. A null config means the library's default configuration is used.
     */
    private fun createRecorder(
        context: Context,
        config: KinesisRecorderConfig? = null
    ): KinesisRecorder {
        kinesisRecorder?.let {
            return it
        } ?: run {
            val directory = context.cacheDir
            val region = Regions.US_EAST_1
            val credentialsProvider = CognitoCachingCredentialsProvider(
                context,
                "us-east-1:00000000-0000-0000-0000-000000000000",
                region
            )
            return if (config != null) {
                KinesisRecorder(directory, region, credentialsProvider, config)
            } else {
                KinesisRecorder(directory, region, credentialsProvider)
            }
        }
    }


}
