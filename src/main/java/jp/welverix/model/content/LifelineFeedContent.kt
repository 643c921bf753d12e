/*
 * Marks lifeline items in a feed; adds nothing to FeedContent.
 */
package jp.welverix.model.content

class LifelineFeedContent : FeedContent()
