/*
 * Campaign feed item that combines an article's feed fields with its tab's appearance. create
 * copies each FeedContent field one by one, then takes the theme, background, icon, id and short
 * name from the NewsTab.
 */
package jp.welverix.model.content

import com.google.gson.annotations.SerializedName

import jp.welverix.model.ColorTheme
import jp.welverix.model.ImageInfo
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.Tab

class CampaignContent : FeedContent() {
    /**
     * Read from the JSON key theme.
     */
    @SerializedName("theme")
    var colorTheme = ColorTheme()
    var background = ImageInfo()
    var thumbnail = ImageInfo()
    var icon = ImageInfo()
    /**
     * Holds Tab.None's id until create sets it from the tab.
     */
    var tabId = Tab.None.id
    var mediaName = ""

    companion object {
        /**
         * Builds a new object and does not change content. Only the thumbnail comes from the
         * article, wrapped as ImageInfo(content.thumbnailUrl); the other image fields come from
         * tabInfo.
         */
        fun create(content: FeedContent, tabInfo: NewsTab): CampaignContent {
            return CampaignContent().apply {
                uid = content.uid
                title = content.title
                date = content.date
                advertiser = content.advertiser
                markAsRead = content.markAsRead
                areas = content.areas
                tabs = content.tabs
                type = content.type
                description = content.description
                nativeType = content.nativeType
                isNative = content.isNative
                mobileUrl = content.mobileUrl
                url = content.url
                tweetId = content.tweetId
                tweetUser = content.tweetUser
                publisher = content.publisher
                colorTheme = tabInfo.color
                background = tabInfo.bg
                thumbnail = ImageInfo(content.thumbnailUrl)
                icon = tabInfo.icon
                tabId = tabInfo.id
                mediaName = tabInfo.shortName
            }
        }
    }
}
