/*
 * Builds a campaign page list from data.feed, which is required, and an optional data.tab banner.
 * Feed items get a fallback nativeType and are filtered like the other feeds. The banner, when
 * kept, comes first.
 */
package jp.welverix.api.deserializer

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import jp.welverix.model.BannerInfo
import jp.welverix.model.content.CampaignBannerContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.util.L
import java.lang.reflect.Type

/**
 * Campaignのjsonのdeserializeをするクラス
 */
class CampaignDeserializer : ContentDeserializer<Content>() {

    override fun deserialize(
        je: JsonElement,
        type: Type,
        jdc: JsonDeserializationContext
    ): List<Content> {
        L.v("CampaignDeserializer deserialize: $je")

        val data = je.asJsonObject.get("data")
        val feedArray = data.asJsonObject.get("feed").asJsonArray
        // A missing tab or a JSON null tab gives null, and then only the feed is returned.
        val tabJson = data.asJsonObject.get("tab")?.run {
            return@run if (isJsonNull) null else asJsonObject
        }
        val gson = Gson()

        val feed = feedArray.map {
            gson.fromJson(it, FeedContent::class.java).apply { convertUnknownNativeType(this) }
        }.filter {
            isValidFeedContent(it)
        }

        return when {
            tabJson != null -> {
                val banner = gson.fromJson(tabJson, CampaignBannerContent::class.java)
                // A banner equal to a default BannerInfo() is dropped, and a kept banner is never
                // passed through isValidFeedContent.
                if (banner.banner == BannerInfo()) {
                    feed
                } else {
                    listOf(banner) + feed
                }
            }
            else -> {
                feed
            }
        }
    }
}
