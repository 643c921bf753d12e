package jp.welverix.cell.index

/**
 * セルのタイプ
 */
enum class CellType {
    /** 通常サイズ */
    NORMAL,
    /** 幅広サイズ */
    WIDE,
    /** 2列グリッド */
    GRID_2,
    /** 3列グリッド */
    GRID_3;

    /** セルサイズから縦横比を取得 */
    fun ratio() = when (this) {
        NORMAL -> ImageRatio()
        // WIDE uses height at half the width, for example 0.5.
        WIDE -> ImageRatio(1 / 2.0)
        // Grid cells keep the wide ratio.
        GRID_2, GRID_3 -> ImageRatio(1 / 2.0)
    }
}
