/*
 * Configures BlockCanary with a custom log path, no notifications and a 300 ms block threshold.
 */
package jp.welverix.util

import com.github.moduth.blockcanary.BlockCanaryContext

class AppBlockCanaryContext : BlockCanaryContext() {
    override fun providePath(): String {
        return "/blockcanary/performance"
    }

    override fun displayNotification(): Boolean {
        return false
    }

    override fun provideBlockThreshold(): Int {
        return 300
    }
}
