package jp.welverix.model

/**
 * These carry no code, so ordinal values follow declaration order.
 */
enum class CellViewType {
    /**
     * Location cell
     */
    LOCATION,

    /**
     * Train cell
     */
    TRAIN,

    /**
     * Push History cell
     */
    PUSH_HISTORY,

    /**
     * Trends cell
     */
    TREND,

    /**
     * Media follow
     */
    MEDIA_FOLLOW,

    /**
     * Follow up
     */
    FOLLOW_UP
}
