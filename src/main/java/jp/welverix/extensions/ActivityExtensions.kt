/*
 * Activity helpers. One fetches and activates Firebase Remote Config and reports the outcome; the
 * other detects area or city code changes since the last run and passes them to
 * PushSubscribeManager.
 */
package jp.welverix.extensions

import android.app.Activity

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import jp.welverix.logic.topics.PushSubscribeManager
import jp.welverix.model.topics.SubscribeCode
import jp.welverix.model.topics.SubscribeType
import jp.welverix.util.Const
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils

fun Activity.activateFirebaseRemoteConfig(complete: ((Exception?) -> Unit)? = null) {
    val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    firebaseRemoteConfig.fetchAndActivate()
        .addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                val updated = task.result
                L.d("Firebase isSuccessful updated: $updated")
                complete?.invoke(null)
            } else {
                L.e("task error")
                complete?.invoke(task.exception)
            }
        }
}

fun Activity.ensureSubscribeCodes() {
    val subscribeCodeList = mutableListOf<SubscribeCode<Any>>()
    val areaCode =
        PreferenceUtils.loadInt(this, Const.IntegerKeys.OLD_AREA_CODE)
    val currentAreaCode = PreferenceUtils.loadInt(this, Const.IntegerKeys.AREA_CODE)

    // For example, an old code of 13 and a current code of 27 adds SubscribeCode(13, 27, AREA) and
    // stores 27 as the old code, so the next call sees no change.
    if (areaCode != currentAreaCode) {
        subscribeCodeList.add(
            SubscribeCode(
                areaCode,
                currentAreaCode,
                SubscribeType.AREA
            )
        )
        PreferenceUtils.saveInt(
            this,
            Const.IntegerKeys.OLD_AREA_CODE,
            currentAreaCode
        )
    }

    val cityCode =
        PreferenceUtils.loadString(this, Const.StringKeys.OLD_CITY_CODE)
    val currentCityCode =
        PreferenceUtils.loadString(this, Const.StringKeys.CITY_CODE)

    if (cityCode != currentCityCode) {
        subscribeCodeList.add(
            SubscribeCode(
                cityCode,
                currentCityCode,
                SubscribeType.CITY
            )
        )
        PreferenceUtils.saveString(
            this,
            Const.StringKeys.OLD_CITY_CODE,
            currentCityCode
        )
    }

    // The manager is only created when at least one code changed.
    if (subscribeCodeList.isNotEmpty()) {
        val manager = PushSubscribeManager(this)
        manager.ensureCodeChange(subscribeCodeList)
    }
}
