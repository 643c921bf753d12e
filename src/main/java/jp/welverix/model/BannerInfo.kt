/*
 * Banner text, link and image, all defaulting to empty values; Gson fills imageInfo from the
 * "image" key.
 */
package jp.welverix.model

import com.google.gson.annotations.SerializedName

data class BannerInfo(
    val text: String = "",
    val url: String = "",
    @SerializedName("image")
    val imageInfo: ImageInfo = ImageInfo()
) {
    override fun toString(): String {
        return "BannerInfo(text=$text, url=$url, imageInfo=$imageInfo)"
    }
}
