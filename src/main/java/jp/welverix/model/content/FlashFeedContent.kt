/*
 * Marks newly arrived feed items; adds nothing to FeedContent.
 */
package jp.welverix.model.content

class FlashFeedContent : FeedContent()
