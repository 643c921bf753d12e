/*
 * Marks evacuation items in a feed; all behaviour comes from WarningFeedContent.
 */
package jp.welverix.model.content

class EvacuationFeedContent : WarningFeedContent()
