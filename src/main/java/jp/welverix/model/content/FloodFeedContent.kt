/*
 * Marks flood items in a feed; all behaviour comes from WarningFeedContent.
 */
package jp.welverix.model.content

class FloodFeedContent : WarningFeedContent()
