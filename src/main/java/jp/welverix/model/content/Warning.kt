/*
 * Maps warning levels 1 to 3 to constants; determineType returns Unknown for any other number,
 * such as 4.
 */
package jp.welverix.model.content

enum class Warning(private val label: Int) {
    Level1(1), Level2(2), Level3(3), Unknown(-1);

    companion object {
        fun determineType(label: Int) = Warning.values().find { it.label == label } ?: Unknown
    }
}
