/*
 * Builds an installation record from saved preferences and sends it to a remote upsert endpoint. A
 * saved status flag tracks whether the server copy is current. The entry points are
 * ifNeedSyncInstallation, registerIfNeeded and updateInstallation, and each of them can end in
 * updateInstallation. That method marks the status INVALID, assembles a ParseInstallation and
 * enqueues an asynchronous request. Only a successful response whose JSON lacks an "errors" key
 * sets the status to VALID, so any failure leaves it INVALID for the next ifNeedSyncInstallation
 * call to resend.
 */
package jp.welverix.logic

import android.content.Context
import android.text.TextUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import jp.welverix.R
import jp.welverix.api.ApiClient
import jp.welverix.api.InstallationService
import jp.welverix.api.InstallationUpsertQuery
import jp.welverix.logic.tab.NewsTabManager
import jp.welverix.logic.topics.PushSubscribeManager
import jp.welverix.model.InstallationStatus
import jp.welverix.model.ParseInstallation
import jp.welverix.model.topics.ScheduleTopic
import jp.welverix.util.AreaUtils
import jp.welverix.util.AttributeUtils
import jp.welverix.util.CityCodeUtils
import jp.welverix.util.Const
import jp.welverix.util.Const.StringKeys
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils
import jp.welverix.util.TrainCodeUtils
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.UUID

class ParseRegister(private val context: Context) {

    /**
     * The default topics are read from PushSubscribeManager at each call. Only an INVALID status
     * triggers a resend. Because updateInstallation marks INVALID before sending, calling this
     * while a request is still in flight sends it again.
     */
    fun ifNeedSyncInstallation(
        topics: List<String> = PushSubscribeManager(context).currentSubscribesTopicName()) {
        val status = getStatus()
        L.d("ParseRegister ifNeedSyncInstallation $status")
        when (status) {
            InstallationStatus.INVALID -> updateInstallation(topics)
            else -> Unit
        }
    }

    /**
     * Sends an installation only when no OBJECT_ID is saved. A non-empty saved id makes this a
     * no-op whatever the status flag says.
     */
    fun registerIfNeeded() {
        val objectId = PreferenceUtils.loadString(context, Const.StringKeys.OBJECT_ID)
        if (!TextUtils.isEmpty(objectId)) {
            L.d("ParseRegister registerIfNeeded return")
            return
        }
        L.d("ParseRegister registerIfNeeded start Installation save")
        updateInstallation()
    }

    fun updateInstallation(
        topics: List<String> = PushSubscribeManager(context).currentSubscribesTopicName()) {
        // Marking INVALID before the request means a killed process or lost callback leaves the
        // record flagged for resend, not stuck at an older VALID.
        invalidateStatus()
        upsert(createParseInstallation(topics))
    }

    private fun createParseInstallation(topics: List<String>) = ParseInstallation().apply {
        appName = context.getString(getAppNameResourceId())
        // The AD_ID slot holds a random UUID generated once and saved, so later installations
        // reuse the same uuId. It is set as the Crashlytics user id only on the call that creates
        // it.
        var adId = PreferenceUtils.loadString(context, StringKeys.AD_ID)
        if (TextUtils.isEmpty(adId)) {
            adId = UUID.randomUUID().toString()
            FirebaseCrashlytics.getInstance().setUserId(adId)
            PreferenceUtils.saveString(context, StringKeys.AD_ID, adId)
        }
        uuId = adId
        L.d("ParseRegister createParseInstallation: $this")
        AreaUtils.currentAreas(context).forEach { areas.add(it) }
        TrainCodeUtils.currentTrainCodes(context).forEach { trainCodes.add(it) }
        topics.forEach { channels.add(it) }
        CityCodeUtils.currentCityCodes(context).forEach { cities.add(it) }
        // This is whatever FCM_TOKEN PushRegister has saved at the moment the record is built.
        instanceId = PreferenceUtils.loadString(context, StringKeys.FCM_TOKEN)
        ScheduleTopic.currentSubscribeTopicNames(context).forEach { schedules.add(it) }
        // Only news tabs whose autoDisplay is true are reported, by id.
        NewsTabManager(context).find { it.autoDisplay }.forEach { tabs.add(it.id) }
        val attributeUtils = AttributeUtils
        gender = attributeUtils.convertGender(PreferenceUtils.loadString(context, StringKeys.GENDER))
        age = attributeUtils.convertAge(PreferenceUtils.loadString(context, StringKeys.AGE))

    }

    private fun getAppNameResourceId(): Int {
        return R.string.app_name
    }

    /**
     * The request is enqueued, so this returns before any response and the status changes later
     * inside a callback.
     */
    private fun upsert(installation: ParseInstallation) {
        InstallationUpsertQuery().upsertInstallation(installation).let {
            ApiClient.build("https://api.service.example/",InstallationService::class.java).upsert(it)
        }.enqueue(object : Callback<ResponseBody> {

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                L.d("ParseRegister upsert#${t.message}")
                invalidateStatus()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // A non-2xx response invalidates without reading the body.
                if (!response.isSuccessful) {
                    L.d("ParseRegister #onResponse isSuccess: ${response.isSuccessful}, code: ${response.code()}, message: ${response.message()}")
                    invalidateStatus()
                    return
                }
                // A missing body becomes an empty string, which JSONObject rejects, so it lands in
                // the catch below and invalidates.
                val body = response.body()?.string() ?: ""
                val json = try {
                    JSONObject(body)
                } catch (e: JSONException) {
                    L.d("ParseRegister upsert#onResponse unreadable body: ${e.message}")
                    invalidateStatus()
                    return
                }
                // A 2xx response can still report failure: success means the parsed body has no
                // top-level "errors" key, so {"data":{}} validates while {"errors":[]}
                // invalidates.
                val isSuccess = !json.has("errors")
                L.d("ParseRegister upsert#onResponse isSuccess: $isSuccess, code: ${response.code()}, message: ${response.message()}, body: $body, response: $response")
                if (isSuccess) {
                    validateStatus()
                } else if (!isSuccess) {
                    invalidateStatus()
                }
            }
        })
    }

    private fun getStatus(): InstallationStatus {
        return InstallationStatus.fromId(PreferenceUtils.loadString(context, StringKeys.INSTALLATION_STATUS))
    }

    private fun validateStatus() {
        PreferenceUtils.saveString(context, StringKeys.INSTALLATION_STATUS, InstallationStatus.VALID.keyName)
    }

    private fun invalidateStatus() {
        PreferenceUtils.saveString(context, StringKeys.INSTALLATION_STATUS, InstallationStatus.INVALID.keyName)
    }

}
