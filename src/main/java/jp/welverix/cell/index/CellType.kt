package jp.welverix.cell.index

/**
 * セルのタイプ
 */
enum class CellType {
    /** 通常サイズ */
    NORMAL,
    /** 幅広サイズ */
    WIDE;

    /** セルサイズから縦横比を取得 */
    fun ratio() = when (this) {
        NORMAL -> ImageRatio()
        // WIDE uses height at half the width, for example 0.5.
        WIDE -> ImageRatio(1 / 2.0)
    }
}
