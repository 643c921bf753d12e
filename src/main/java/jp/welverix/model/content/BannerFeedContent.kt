/*
 * Feed item that adds a banner drawable value, which is zero until set.
 */
package jp.welverix.model.content

class BannerFeedContent : FeedContent() {
    var bannerDrawable = 0
}
