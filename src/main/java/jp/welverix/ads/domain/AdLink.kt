/*
 * Link asset that carries only a target URL.
 */
package jp.welverix.ads.domain

data class AdLink internal constructor(
    val url: String
) : AdAsset
