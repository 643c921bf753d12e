/*
 * Builds a grid-aware copy of a feed item. create copies the fields of a FeedContent into a new
 * CategoryFeedContent and derives its grid size from the item's tabs instead of copying it. The
 * class serializes isEssential under the JSON key "essential" and defaults grid to Double.
 */
package jp.welverix.model.content

import com.google.gson.annotations.SerializedName

import jp.welverix.model.tabs.Tab

class CategoryFeedContent : FeedContent(), GridCell {
    companion object {
        fun create(feedContent: FeedContent): CategoryFeedContent {
            return CategoryFeedContent().apply {
                markAsRead = feedContent.markAsRead
                areas = feedContent.areas
                tabs = feedContent.tabs
                type = feedContent.type
                description = feedContent.description
                mobileUrl = feedContent.mobileUrl
                url = feedContent.url
                isEssential = feedContent.isEssential
                tweetId = feedContent.tweetId
                tweetUser = feedContent.tweetUser
                thumbnailUrl = feedContent.thumbnailUrl
                uid = feedContent.uid
                title = feedContent.title
                date = feedContent.date
                publisher = feedContent.publisher
                advertiser = feedContent.advertiser
                // Items tagged with the Entertainment or Sports tab id get Double. All others get
                // Single, including items with no tabs, so the class default of Double is always
                // replaced here.
                grid = if (feedContent.tabs.any { it == Tab.Entertainment.id || it == Tab.Sports.id }) Grid.Double else Grid.Single
                isNative = feedContent.isNative
                nativeType = feedContent.nativeType
            }
        }
    }

    @SerializedName("essential")
    override var isEssential: Boolean = false

    override var grid: Grid = Grid.Double
}
