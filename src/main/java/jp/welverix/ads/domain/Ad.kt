/*
 * Wraps a stored ad entity shown in one placement and routes user actions on it. Mute opens a
 * dialog fragment that is given this ad. muteThisAd reports a reason through the mute service, and
 * clicks and impressions go to the frequency service.
 */
package jp.welverix.ads.domain

import android.util.Log
import androidx.fragment.app.FragmentActivity
import java.util.UUID
import jp.welverix.ads.infrastructure.realm.entites.AdEntity
import jp.welverix.ads.services.AdFrequencyService
import jp.welverix.ads.services.AdMuteService
import jp.welverix.ads.view.MuteDialogFragment

class Ad internal constructor(
    @PublishedApi internal val originalData: AdEntity,
    val timestamp: Long,
    val placementId: String
) {
    /**
     * Each Ad instance gets a fresh random id, so two wrappers of the same entity differ.
     */
    val historyId: String = UUID.randomUUID().toString()
    init {
        // Runs on every construction, before any getAsset lookup reads the entity's assetMap.
        originalData.initializeAssetMap()
    }

    internal inline fun <reified T> getAsset(key: String): T? {
        val asset = originalData.assetMap[key]
        // The safe cast gives null both for a missing key and for a type mismatch, such as asking
        // for AdImage under a key holding AdText.
        return asset as? T
    }

    fun isAvailable(): Boolean {
        return originalData.isAvailable
    }

    fun mute(activity: FragmentActivity, callback: (() -> Unit)? = null) {
        val container = activity.window.decorView.rootView
        val fragment = MuteDialogFragment(this, container, callback)
        val fragmentTransaction =
            activity.supportFragmentManager.beginTransaction()
        fragmentTransaction.add(fragment, "mute")
        // commit only schedules the transaction, so the dialog appears after mute returns.
        fragmentTransaction.commit()
    }

    internal fun muteThisAd(reason: MuteThisAdReason, callback: () -> Unit) {
        Log.i("WelveRixAds", "${reason.description}")
        AdMuteService.sendMute(this, reason)
        // The callback runs only after the mute has been sent.
        callback()
    }

    fun sendClick() {
        AdFrequencyService.sendClick(this)
    }

    fun sendImpression() {
        AdFrequencyService.sendImpression(this)
    }
}
