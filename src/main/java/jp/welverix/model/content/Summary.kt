package jp.welverix.model.content

/**
 * 今日の天気/Summaryデータを保持する。
 * @property date 日付
 * @property description 天気の説明
 * @property images 画像URL
 * @property maxTemp 最高気温
 * @property minTemp 最低気温
 * @property precipitationProbability 降水確率
 */
data class Summary(
        val date: String,
        val description: String,
        val images: List<String>,
        val maxTemp: String,
        val minTemp: String,
        val precipitationProbability: String)
