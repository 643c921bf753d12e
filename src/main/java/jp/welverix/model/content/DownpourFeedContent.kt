/*
 * Warning feed item with no fields of its own, told apart only by its class.
 */
package jp.welverix.model.content

class DownpourFeedContent : WarningFeedContent()
