/*
 * Marks earthquake items in a feed; all behaviour comes from WarningFeedContent.
 */
package jp.welverix.model.content

class EarthquakeFeedContent : WarningFeedContent()
