/*
 * Text asset whose Gson field "value" maps to text.
 */
package jp.welverix.ads.domain

import com.google.gson.annotations.SerializedName

data class AdText internal constructor(
    @SerializedName("value")
    val text: String
) : AdAsset
