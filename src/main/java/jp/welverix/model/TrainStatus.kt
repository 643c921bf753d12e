/*
 * Train statuses, matched to text by exact constant name, with Unknown as the fallback.
 */
package jp.welverix.model

enum class TrainStatus {
    平常運転,
    運転見合わせ,
    運転再開,
    列車遅延,
    障害発生中,
    状況確認中,
    Blank,

    Unknown;

    companion object {
        fun fromString(statusText: String): TrainStatus {
            // The match is case-sensitive: "Blank" gives Blank, but "blank" gives Unknown.
            return values().find { it.name == statusText } ?: Unknown
        }
    }
}
