/*
 * Declares a settable list of topic strings for content that implements it.
 */
package jp.welverix.model.content

/**
 * トピックを持つコンテンツ。
 */
interface PushTopic {
    var topics: List<String>
}
