/*
 * Marker warning feed subtype; WebAppContent places it through Placement.createLifeline.
 */
package jp.welverix.model.content

class TyphoonFeedContent : WarningFeedContent()
