/*
 * Receives the Ad chosen for a request, or null when none was delivered.
 */
package jp.welverix.ads.mediation

import android.content.Context
import jp.welverix.ads.domain.Ad

interface EventForwarder {
    fun forward(context: Context, ad: Ad?)
}
