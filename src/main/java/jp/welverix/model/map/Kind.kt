/*
 * Gson reads "tweet" and "welverix" into the first two constants. UNKNOWN has no JSON name.
 */
package jp.welverix.model.map

import com.google.gson.annotations.SerializedName

import java.io.Serializable

enum class Kind: Serializable {
    @SerializedName("tweet")
    TWEET,
    @SerializedName("welverix")
    WELVERIX,
    UNKNOWN
}
