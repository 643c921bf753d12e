/*
 * Post author as Gson decodes it, mapping snake_case JSON keys such as profile_image_url onto
 * camelCase fields.
 */
package jp.welverix.model.map

import com.google.gson.annotations.SerializedName

data class User(

        @SerializedName("name")
        val name: String,

        @SerializedName("profile_image_url")
        val profileImageUrl: String,

        @SerializedName("screen_name")
        val screenName: String
)
