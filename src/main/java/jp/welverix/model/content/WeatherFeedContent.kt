/*
 * Warning feed subtype with no members of its own, placed by WebAppContent as a lifeline item.
 */
package jp.welverix.model.content

class WeatherFeedContent : WarningFeedContent()
