package jp.welverix.util

import g.d.b.a.a

/**
 * Overrides the base class's defaults, with notifications turned off.
 */
class AppBlockCanaryContext : a() {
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
