/*
 * Holds one post as Gson decodes it, each field bound to the JSON key named in its annotation.
 */
package jp.welverix.model.map

import com.google.gson.annotations.SerializedName

/**
 * Only kind is declared nullable.
 */
data class Post(
        @SerializedName("kind")
        val kind: Kind?,

        @SerializedName("attachments")
        val attachments: List<Attachment>,

        @SerializedName("id")
        val id: String,

        @SerializedName("text")
        val text: String,

        @SerializedName("timestamp")
        val timestamp: Float,

        @SerializedName("user")
        val user: User
)
