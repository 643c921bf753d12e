package jp.welverix.util

/**
 * アプリ内の設定値.
 * Fixed app defaults; none of them has a Remote Config key (see Const.RemoteConfigKeys).
 */
object Configs {

    enum class IntegerOf(val value: Int) {
        /**
         * 1回の取得件数 (GraphQL queries default to limit 20 as well)
         */
        FetchArticleCount(20),
        IndexArticleCount(20),

        /**
         * ViewPager / TabLayout repeat the tabs this many times: loop 0 and loop 2 jump back to
         * the middle loop 1.
         */
        VirtualTabLoopCount(3),

        /**
         * Up to this many tabs are shown fixed, without looping or scrolling.
         */
        TabCount(3),

        /**
         * Job windows and back-off, in seconds.
         */
        ServiceInterval(60),
        ServiceFlex(30),
        RetryCount(3),
        OverallRefreshInterval(30 * 60),

        DeleteAlreadyReadThresholdHour(24),

        /**
         * 記事を開いた回数がこの値以上でユーザーインタビューを表示する
         */
        UserInterviewCount(30)
    }

    enum class ListOf(val values: List<Int>) {
        /**
         * Every 8th cell from 5 up to 100 (5 pages of 20). Index 1 also splits the two mediation
         * providers in MediationAdsManager.
         */
        AdPositions(generateSequence(5, ListOfAdd8).takeWhile(ListOfUpTo100).toList()),
        IndexAdPositions(listOf(5, 20)),

        /**
         * 既読数がこの値と一致したときにアンケートを表示する
         */
        QuestionCounts(listOf(20, 50, 100)),

        /**
         * Launch count needed before the attribute dialog, by how often it was shown (0..3).
         */
        AttributeCounts(listOf(3, 8, 13, 18))
    }
}
