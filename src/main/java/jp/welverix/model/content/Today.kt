package jp.welverix.model.content

/**
 * 今日の情報を保持する。
 * @property summary 今日の天気概況。
 */
data class Today(val summary: Summary)
