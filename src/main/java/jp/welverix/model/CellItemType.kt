package jp.welverix.model

/**
 * ItemType of a list cell
 *
 * @property type Int
 */
enum class CellItemType constructor(val type: Int) : ItemType {

    // Article
    ARTICLE(0),

    // Twitter
    TWEET(1),

    // Youtube
    YOUTUBE(2),

    // Native
    NATIVE(3),

    // Article with big image
    ARTICLE_WIDE(10),
    TWEET_WIDE(11),
    YOUTUBE_WIDE(12),

    // Article in a grid of 2 or 3 columns
    GRID_2_ARTICLE(15),
    GRID_3_ARTICLE(16),

    // Info
    WEATHER(20),
    TRAIN_SUBSCRIBE(30),
    TRAIN_PREFECTURE(31),

    // Feature
    TREND(40),
    TREND_GRID_1(41),
    TREND_GRID_2(42),
    TREND_GRID_3(43),
    BANNER(50),

    // Breaking News
    BREAKING(130),

    // Warning
    WARNING_LV1(140),
    WARNING_LV2(141),
    WARNING_LV3(142),

    // Ad
    AD(200),
    AD_RECTANGLE(201),
    AD_PREMIUM(210),

    // Media Header
    MEDIA_HEADER(300),
    MEDIA_FOLLOW(301),

    // Campaign
    CAMPAIGN(400),

    // Section
    SECTION_LOCATION(1000),
    /**
     * 1003 has no constant, so fromType(1003) returns UNKNOWN.
     */
    SECTION_HEADER(1001),
    SECTION_BREAKING(1002),
    SECTION_SUB_HEADER(1004),
    SECTION_FOOTER(1005),
    SECTION_END(1006),
    SECTION_TRAIN(1007),
    SECTION_BODY(1008),
    SECTION_LIFELINE(1009),
    SECTION_LARGE_TITLE(1010),
    SECTION_LARGE_TITLE_HEAD(1011),

    // Unknown
    UNKNOWN(-1);

    companion object {

        /**
         * Codes are sparse; any unlisted code, e.g. 5 or 1003, maps to UNKNOWN instead of
         * throwing. Codes must stay unique, since only the first match is returned.
         */
        fun fromType(type : Int) : CellItemType {
            return values().firstOrNull { it.type == type } ?: UNKNOWN
        }
    }
}
