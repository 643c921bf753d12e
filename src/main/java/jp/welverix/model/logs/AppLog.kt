/*
 * Assembles analytics event records and stores them as JSON through AppLogManager. A Builder fills
 * in time, app, device, schema and session defaults; callers chain setters for category, name and
 * properties, then call build. build posts the work to a shared background HandlerThread,
 * recreating it if it has stopped. There, user fields are copied from AppLogManager, and the
 * record is saved only once an advertising id is present, retrying after short delays. Gson
 * serializes the Builder itself, with its event and schema.
 */
package jp.welverix.model.logs

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

import java.util.Date

import jp.welverix.logic.logs.AppLogManager
import jp.welverix.logic.logs.SessionIdManager
import jp.welverix.model.ads.AdPlace
import jp.welverix.model.ads.AdTypes
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const

object AppLog {
    private const val SCHEMA: String = "1.0"
    private const val OS: String = "android"
    /**
     * Number of delayed retries allowed before a record still lacking an advertising id is
     * dropped; see the trace in makeComplete.
     */
    private const val RETRY_LIMIT = 3
    /**
     * Shared background thread where every build runs makeComplete; it starts on creation and
     * build replaces it if it is no longer alive.
     */
    var handlerThread = HandlerThread("appLogThread").apply {
        start()
    }

    fun create(context: Context): Builder {
        return Builder(context)
    }

    class Event {
        var time: Date? = null
        var category: String? = null
        var name: String? = null
        var property: HashMap<String, Any> = HashMap()
        var application: Application = Application()
        var device: Device = Device()
        var user: User = User()
    }

    class Application {
        @SerializedName("package")
        var packageName: String? = null
        var version: String? = null
    }

    class Device {
        var model: String? = null
        var os: String? = null
        @SerializedName("os_ver")
        var osVersion: String? = null
    }

    class User {
        var uuid: String? = null

        @SerializedName("adid")
        var adId: String? = null

        @SerializedName("adid_enable")
        var adIdEnable: Boolean = false
        var gender: String? = null
        var age: String? = null

        @SerializedName("session_id")
        var sessionId: String? = null
    }

    /**
     * Gson serializes this Builder directly, so its event and schema fields form the JSON, and the
     * transient context is left out.
     */
    class Builder(@Transient val context: Context) {
        private val event: Event = Event()
        private var schema: String? = null

        init {
            setDefaultValues()
        }

        private fun makeComplete(appLogVariableData: AppLogVariableData, retryCount: Int) {
            event.user.uuid = appLogVariableData.uuid
            event.user.adId = appLogVariableData.adId
            event.user.adIdEnable = appLogVariableData.isEnableAdId
            event.user.gender = appLogVariableData.gender
            event.user.age = appLogVariableData.age

            // With retryCount starting at 0, counts 0 to 3 each schedule a retry when the id is
            // empty, and count 4 returns, so a record still lacking an id after four 300 ms waits
            // is never saved.
            if (retryCount > RETRY_LIMIT && TextUtils.isEmpty(event.user.adId)) return

            // Wait for the advertising id before saving the record
            if (TextUtils.isEmpty(event.user.adId)) {
                // A Handler built with no arguments binds to the current thread's looper, here
                // appLogThread, so retries stay on that thread.
                Handler().postDelayed({
                    makeComplete(AppLogManager.appLogVariableData, retryCount + 1)
                }, 300L)
            } else {
                val segmentId = FirebaseRemoteConfig.getInstance().getString(Const.RemoteConfigKeys.SEGMENT_ID)
                setProperty("segment_id", segmentId)
                val jsonStr = convertJsonString(this)
                saveRecord(jsonStr)
            }
        }

        fun build() {
            val handler = when {
                handlerThread.isAlive -> Handler(handlerThread.looper)
                else -> {
                    handlerThread = HandlerThread("appLogThread").apply {
                        start()
                    }
                    Handler(handlerThread.looper)
                }
            }
            handler.post {
                makeComplete(AppLogManager.appLogVariableData, 0)
            }
        }

        private fun convertJsonString(builder: Builder): String {
            // Event time is written with millisecond precision and a numeric zone offset.
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create()
            return gson.toJson(builder, Builder::class.java)
        }

        private fun saveRecord(json: String) {
            AppLogManager.saveLogsLocal(context, json)
        }

        private fun setDefaultValues() {
            event.time = Date()
            event.application.packageName = "jp.welverix"
            event.application.version = "7.10.0"
            event.device.model = Build.MODEL
            event.device.os = OS
            event.device.osVersion = Build.VERSION.RELEASE
            schema = SCHEMA

            // The session id is fixed when the Builder is created, not when build runs.
            event.user.sessionId = SessionIdManager(context).getSessionId(System.currentTimeMillis())
        }

        fun setCategory(category: AppLogEventUtils.Category): Builder {
            this.event.category = category.categoryName
            return this
        }

        fun setName(name: String): Builder {
            event.name = name
            return this
        }

        fun setProperty(key: String, value: Any): Builder {
            event.property[key] = value
            return this
        }

        fun setAdType(types: AdTypes?): Builder {
            // A null ad type is stored as an empty string, so the type key is always present.
            event.property["type"] = types?.name ?: ""
            return this
        }

        fun setAdPlace(place: AdPlace): Builder {
            event.property["place"] = place.getLowerCase()
            return this
        }
    }
}
