/*
 * Sealed parent of tsunami, typhoon, volcano and weather feed items, which WebAppContent places
 * through createLifeline.
 */
package jp.welverix.model.content

sealed class WarningFeedContent : FeedContent()
