/*
 * Maps each campaign cell kind to an int view type; fromType scans all values for that code and
 * throws when none matches.
 */
package jp.welverix.adapter.feed

enum class CampaignItemType(val type: Int) {
    Header(0),
    Banner(1),
    FeedStart(2),
    Feed(3),
    FeedEnd(4),
    FeedRound(5),
    ;

    companion object {
        fun fromType(type: Int): CampaignItemType {
            values().forEach {
                if (it.type == type) return it
            }
            throw NoClassDefFoundError()
        }
    }
}
