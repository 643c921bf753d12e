/*
 * Chooses the text colors for a feed cell from its item type and read flag. Article and tweet or
 * YouTube types return light gray when markAsRead is true and the defaults otherwise. Every other
 * type gets the defaults whatever its read state.
 */
package jp.welverix.cell.index

import jp.welverix.R
import jp.welverix.model.CellItemType
import jp.welverix.model.content.FeedContent

object IndexCellColorsCondition {
    fun create(feedContent: FeedContent, type: CellItemType): IndexCellColors {
        return when (type) {
            CellItemType.ARTICLE, CellItemType.ARTICLE_WIDE -> {
                // The four positional arguments fill title, publisher, separate and time, so
                // heading keeps its black default for read articles. The tweet branch below passes
                // five arguments and grays heading too.
                val readColors = IndexCellColors(
                    R.color.gray_light,
                    R.color.gray_light,
                    R.color.gray_light,
                    R.color.gray_light
                )
                val normalColors = IndexCellColors()
                if (feedContent.markAsRead) readColors else normalColors
            }
            CellItemType.TWEET, CellItemType.YOUTUBE -> {
                val readColors = IndexCellColors(
                    R.color.gray_light,
                    R.color.gray_light,
                    R.color.gray_light,
                    R.color.gray_light,
                    R.color.gray_light
                )
                val normalColors = IndexCellColors()
                if (feedContent.markAsRead) readColors else normalColors
            }
            else -> {
                IndexCellColors()
            }
        }
    }
}
