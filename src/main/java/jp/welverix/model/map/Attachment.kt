/*
 * Gson model of a media attachment; only the video URL may be null.
 */
package jp.welverix.model.map

import com.google.gson.annotations.SerializedName

data class Attachment(
        @SerializedName("image_url") val imageUrl: String,
        @SerializedName("type") val type: String,
        @SerializedName("video_url") val videoUrl: String?
)
