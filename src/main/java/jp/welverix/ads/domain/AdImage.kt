/*
 * Image asset holding a URL together with its width and height.
 */
package jp.welverix.ads.domain

data class AdImage internal constructor(
    val url: String,
    val width: Int,
    val height: Int
) : AdAsset
