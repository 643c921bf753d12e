/*
 * Uploads all stored logs older than the call's start time in one request and deletes them only
 * after a successful response. sendLog reads from the log Realm, formats through
 * JsonLinesFormatter and posts the text with Retrofit's async enqueue. The reply is handled in a
 * callback that reopens the Realm.
 */
package jp.welverix.ads.modules

import jp.welverix.ads.infrastructure.apirequests.LogService
import jp.welverix.ads.infrastructure.apirequests.WelveRixAdsClient
import jp.welverix.ads.infrastructure.realm.entites.LogEntity
import jp.welverix.ads.services.Job
import jp.welverix.ads.services.LogDispatcher

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class LogSender {
    @SuppressWarnings("ReturnCount")
    fun sendLog() : Boolean {
        // currentTime is the cutoff for both the query and the later delete, so logs stamped at or
        // after it are neither sent nor removed in this round.
        val currentTime = System.currentTimeMillis()

        val realm = RealmWrapper.realm(LogRealmConfig())
        val logEntityList = realm.where(LogEntity::class.java).lessThan("timestamp", currentTime).findAll()
        // With nothing to send, it closes the Realm and returns false without touching
        // LogDispatcher or the network.
        if (logEntityList.size == 0) {
            realm.close()
            return false
        }
        LogDispatcher.cancel(Job.LOG)

        val formatter: LogFormatter = JsonLinesFormatter()
        val jsonString = formatter.formatLogs(logEntityList)

        val requestBody = jsonString.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // Closing only after formatLogs matters because Realm results cannot be read once their
        // Realm is closed; the body string no longer depends on them.
        realm.close()

        WelveRixAdsClient().build(LogService::class.java)
                .send(requestBody)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        val message = "onFailure sendLogs: $t"
                    }

                    // Runs after sendLog has returned. On failure or a non-2xx status nothing is
                    // deleted, and the logs stay stored for a later run.
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            // 送信済みのログを削除する
                            val sentRealm = RealmWrapper.realm(LogRealmConfig())
                            // A fresh Realm and query are needed because the first Realm is
                            // already closed; use closes sentRealm once the transaction is done.
                            val sentLogs = sentRealm.where(LogEntity::class.java)
                                    .lessThan("timestamp", currentTime)
                                    .findAll()
                            sentRealm.use {
                                sentRealm.beginTransaction()
                                sentLogs.deleteAllFromRealm()
                                sentRealm.commitTransaction()
                            }
                        }
                    }
                })
        // true only means a request was enqueued; its outcome arrives later in the callback.
        return true
    }
}
