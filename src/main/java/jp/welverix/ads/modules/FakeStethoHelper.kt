/*
 * Implements StethoHelper with an init that does nothing with the given context.
 */
package jp.welverix.ads.modules

import android.content.Context

class FakeStethoHelper : StethoHelper {
    override fun init(context: Context) {
    }
}
