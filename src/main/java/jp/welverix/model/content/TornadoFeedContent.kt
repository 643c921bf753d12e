package jp.welverix.model.content

/**
 * 竜巻。
 */
class TornadoFeedContent: WarningFeedContent()
