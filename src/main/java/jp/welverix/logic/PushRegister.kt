/*
 * Obtains the Firebase instance-id token on a background thread and compares it with the saved
 * FCM_TOKEN to decide how topic subscriptions must follow. A first token also sets
 * INSTALLATION_STATUS to INVALID, the same flag ParseRegister reads, so the installation record is
 * resent with the new token.
 */
package jp.welverix.logic

import android.content.Context
import com.google.firebase.iid.FirebaseInstanceId
import jp.welverix.logic.topics.PushSubscribeManager
import jp.welverix.model.InstallationStatus
import jp.welverix.util.Const.StringKeys
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils
import kotlin.concurrent.thread

class PushRegister(val context: Context) {

    private fun registerIfNeeded(instanceId: String?) {
        if (instanceId == null) {
            L.d("PushRegister: instance id is null")
            return
        }
        val fcmKey = StringKeys.FCM_TOKEN
        val alreadySavedPushToken = PreferenceUtils.loadString(context, fcmKey)
        if (alreadySavedPushToken.isNullOrEmpty()) {
            L.d("PushRegister: first save")
            PreferenceUtils.saveString(context, fcmKey, instanceId)
            PreferenceUtils.saveString(context, StringKeys.INSTALLATION_STATUS, InstallationStatus.INVALID.keyName)
            // try regenerate topics
            PushSubscribeManager(context).confirmSubscription()
            return
        }

        if (alreadySavedPushToken == instanceId) {
            L.d("PushRegister: contain same instance id")
            return
        }

        // A changed token replaces the saved one, and the pushMap subscriptions are re-applied
        // through ensureSubscribe. Unlike the first-save path, this path leaves the status flag as
        // it is.
        L.d("PushRegister: save updated instance id")
        PreferenceUtils.saveString(context, fcmKey, instanceId)
        PushSubscribeManager(context).also {
            it.ensureSubscribe(it.pushMap(), true)
        }
    }

    fun registerIfNeededAsync() {
        // The token task completes asynchronously. Only a success listener is attached, so
        // registerIfNeeded runs only when a token is obtained.
        thread {
            FirebaseInstanceId.getInstance().let { instanceId ->
                instanceId.instanceId.addOnSuccessListener {
                    L.d("PushRegister: success getInstanceId ${it.token}")
                    registerIfNeeded(it.token)
                }
            }
        }
    }
}
