/*
 * Enumerates the slot an item was delivered in; generateFromLabel joins the label with a suffix
 * that only createLifeline sets. Because enum constants are singletons, the suffix on ライフライン枠 is
 * shared state, and each createLifeline call overwrites it for every holder of that constant.
 */
package jp.welverix.model.content

/**
 * どの枠で配信されたかを定める。
 * ex. ライフライン枠 :Feed, :Evacuation, :Earthquake, :Train.
 */
enum class Placement(val label: String, private var suffix: String = "") {
    フィード("Feed"),
    通知("Push"),
    速報枠("Breaking"),
    話題枠("Schedule"),
    警報枠("Warning"),
    ライフライン枠("Lifeline"),
    通知記事("Notified"),
    新着("Flash");

    /**
     * labelにsuffixを付けた文字列を返す。
     * ex."Lifeline:Feed"
     */
    fun generateFromLabel() = "$label$suffix"

    companion object {
        /**
         * ライフライン枠のsuffixをcontentの種類に応じて設定して返す。
         */
        fun createLifeline(content: Content) = ライフライン枠.also {
            it.suffix = when (content) {
                is LifelineFeedContent -> ":Feed"
                is EvacuationFeedContent -> ":Evacuation"
                is EarthquakeFeedContent -> ":Earthquake"
                is SubscribeTrainContent, is PrefectureTrainContent -> ":Train"
                else -> ""
            }
        }
    }
}
