/*
 * Lists the tabs with numeric ids, which do not follow declaration order, and maps each tab to a
 * display label and a query name. Breaking, Schedule, PushHistory and FollowUp have neither and
 * throw IllegalAccessException from both methods. None yields empty strings and is what fromId
 * returns for an unknown id.
 */
package jp.welverix.model.tabs

import android.content.Context

enum class Tab(val id: Int) {
    Overall(0),
    PushHistory(3),
    Area(2),
    Breaking(4),
    Entertainment(109),
    National(101),
    Politics(102),
    Money(103),
    World(104),
    Sports(105),
    Technology(107),
    Gourmet(108),
    Train(201),
    Lifeline(204),
    Schedule(205),
    FollowUp(206),
    Corona(207),
    None(-1);

    /**
     * Returns a fixed Japanese label for each entry, so callers must keep the four throwing
     * entries away from this method.
     */
    fun getTabName(context: Context): String {
        return when (this) {
            Breaking -> throw IllegalAccessException()
            Overall -> "総合"
            Entertainment ->"エンタメ"
            National -> "社会"
            Politics -> "政治"
            Money -> "ビジネス"
            World -> "国際"
            Sports -> "スポーツ"
            Technology -> "テクノロジー"
            Train -> "鉄道"
            Lifeline -> "ライフライン"
            Gourmet -> "グルメ"
            Schedule -> throw IllegalAccessException()
            Corona -> "新型コロナ"
            Area -> "地域"
            PushHistory -> throw IllegalAccessException()
            FollowUp -> throw IllegalAccessException()
            None -> ""
        }
    }

    /**
     * Query names do not always match the entry names, since Overall maps to TOP and Area maps to
     * LOCAL.
     */
    @Throws(IllegalAccessException::class)
    fun queryName(): String {
        return when (this) {
            Breaking -> throw IllegalAccessException()
            Overall -> "TOP"
            Entertainment -> "ENTERTAINMENT"
            National -> "NATIONAL"
            Politics -> "POLITICS"
            Money -> "MONEY"
            World -> "WORLD"
            Sports -> "SPORTS"
            Technology -> "TECHNOLOGY"
            Train -> "TRAIN"
            Lifeline -> "LIFELINE"
            Gourmet -> "GOURMET"
            Schedule -> throw IllegalAccessException()
            Corona -> "CORONA"
            Area -> "LOCAL"
            PushHistory -> throw IllegalAccessException()
            FollowUp -> throw IllegalAccessException()
            None -> ""
        }
    }

    companion object {
        fun fromId(id: Int): Tab {
            // Does a linear search over all entries, so an unmatched id such as 999 gives None
            // instead of throwing.
            return values().find { it.id == id } ?: None
        }
    }
}
