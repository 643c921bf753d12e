/*
 * Empty warning feed subtype, so WebAppContent gives it a lifeline placement.
 */
package jp.welverix.model.content

class TsunamiFeedContent : WarningFeedContent()
