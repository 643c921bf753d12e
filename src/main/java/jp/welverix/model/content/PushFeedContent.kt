package jp.welverix.model.content

/**
 * 通知ページに配信されたFeedコンテンツを格納する
 *
 */
class PushFeedContent : FeedContent()
