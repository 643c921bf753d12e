/*
 * Marker feed subtype that WebAppContent maps to the 話題枠 placement.
 */
package jp.welverix.model.content

class TrendFeedContent : FeedContent()
