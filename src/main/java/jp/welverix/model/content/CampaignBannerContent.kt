/*
 * Campaign banner data with names, images, a theme and banner info. Gson reads the icon, logo,
 * backgroundImage and theme keys into the fields annotated for them.
 */
package jp.welverix.model.content

import com.google.gson.annotations.SerializedName

import jp.welverix.model.BannerInfo
import jp.welverix.model.ColorTheme
import jp.welverix.model.ImageInfo

class CampaignBannerContent : Content {
    var id: Int = 0
    var fullName: String = ""
    var shortName: String = ""

    @SerializedName("icon")
    val icon = ImageInfo()

    @SerializedName("logo")
    val logo = ImageInfo()

    /**
     * The JSON key backgroundImage is stored here as bg.
     */
    @SerializedName("backgroundImage")
    val bg = ImageInfo()

    /**
     * The JSON key theme is stored here as color.
     */
    @SerializedName("theme")
    val color = ColorTheme()
    var description: String = ""
    var banner = BannerInfo()
}
