/*
 * Reads the segment ID from Firebase Remote Config under Const.RemoteConfigKeys.SEGMENT_ID, while
 * isABTesting always returns false.
 */
package jp.welverix.logic

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import jp.welverix.util.Const

/**
 * A/B Test config backed by Firebase Remote Config
 */
class FirebaseABTestConfig : ABTestConfig {
    override fun segmentId(): String {
        return FirebaseRemoteConfig.getInstance()
                .getString(Const.RemoteConfigKeys.SEGMENT_ID)
    }

    override fun isABTesting(): Boolean  {
        return false
    }
}
