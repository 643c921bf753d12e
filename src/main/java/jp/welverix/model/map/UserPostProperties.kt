/*
 * Property payload of a user-post feature; comment may be absent, and timestamp sets the item's
 * z-index.
 */
package jp.welverix.model.map

import com.google.gson.annotations.SerializedName

data class UserPostProperties(

        @SerializedName("category")
        val category: String,

        @SerializedName("comment")
        val comment: String?,

        @SerializedName("timestamp")
        val timestamp: Float
): Properties()
