/*
 * Empty WarningFeedContent subtype that WebAppContent sends to a lifeline placement.
 */
package jp.welverix.model.content

class VolcanoFeedContent : WarningFeedContent()
