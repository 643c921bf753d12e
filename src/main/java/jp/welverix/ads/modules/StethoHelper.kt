/*
 * Declares an internal hook whose single init step takes an Android Context.
 */
package jp.welverix.ads.modules

import android.content.Context

internal interface StethoHelper {

  fun init(context: Context)
}
