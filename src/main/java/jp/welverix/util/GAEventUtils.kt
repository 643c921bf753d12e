/*
 * Defines the names used to describe analytics events: a Category enum, an Action enum whose
 * constants each carry their own text, and small enums for how an article was opened, where a
 * share happened and how the feed was refreshed. Event pairs one Category with one Action and
 * hands both to the GAEvent constructor. Categories report their constant name as text, while each
 * Action's text is set separately from its constant name. The last three enums carry no text, only
 * their constant names.
 */
package jp.welverix.util

import jp.welverix.model.GAEvent

class GAEventUtils {

    /**
     * Event adds no state or behaviour of its own; everything it holds comes from GAEvent.
     */
    class Event(category: Category, action: Action) : GAEvent(category, action) {
        companion object {
            /**
             * Same as calling the constructor directly; every call returns a new Event.
             */
            fun event(category: Category, action: Action): Event {
                return Event(category, action)
            }
        }
    }

    /**
     * イベントのCategory
     */
    enum class Category {
        /**
         * [起動時計測]ログ
         */
        Launch,
        /**
         * [記事]ログ
         */
        Article,
        /**
         * [広告]ログ
         */
        Ad,
        /**
         * [シェア]ログ
         */
        Share,
        /**
         * [Push]ログ
         */
        Push,
        /**
         * [Feed]ログ
         */
        Feed,
        /**
         * [設定]ログ
         */
        Setting,
        /**
         * [アプリレビュー]ログ
         */
        Review;

        /**
         * Starts as the constant's own name, so Launch gives "Launch". Enum constants are single
         * shared instances, so reassigning this var changes the text for every later use of that
         * constant.
         */
        var categoryName: String = name
    }


    /**
     * イベントのAction
     */
    enum class Action(var actionName: String) {
        /**
         * Content/アプリ起動
         */
        StartApplication("Start Application"),
        /**
         * Content/アプリ使用日数
         */
        PassingDay("Passing Day"),
        /**
         * Content/記事閲覧/URL
         */
        ArticleUrl("Open Article/URL"),
        /**
         * Content/記事閲覧/TITLE
         */
        ArticleTitle("Open Article/TITLE"),
        /**
         * Content/記事閲覧/TYPE
         */
        ArticleType("Open Article/TYPE"),
        /**
         * Content/記事閲覧/FROM
         */
        ArticleFrom("Open Article/FROM"),
        /**
         * Ads/広告クリック/Position
         */
        AdClickPosition("Ad Click/Position"),
        /**
         * Ads/広告クリック/TYPE
         */
        AdClickType("Ad Click/TYPE"),
        /**
         * Ads/広告クリック/TEXT
         */
        AdClickText("Ad Click/TEXT"),
        /**
         * Ads/広告表示/TYPE
         */
        AdImpressionType("Ad Impression/TYPE"),
        /**
         * Ads/広告表示/TEXT
         */
        AdImpressionText("Ad Inpression/TEXT"),
        /**
         * Growth/シェア/Url
         */
        ShareUrl("Share Url"),
        /**
         * Growth/シェア/Title
         */
        ShareTitle("Share Title"),
        /**
         * Growth/シェア/Position
         */
        SharePosition("Share Position"),
        /**
         * Growth/NativeShare/LongTap
         */
        ShareLongTap("Share Long Tap"),
        /**
         * Push/通知から起動/URL
         */
        PushActionUrl("Push Action/URL"),
        /**
         * Push/通知から起動/TITLE
         */
        PushActionTitle("Push Action/TITLE"),
        /**
         * Push/通知から起動/TYPE
         */
        PushActionType("Push Action/TYPE"),
        /**
         * The text each constant carries is independent of its name, so PushTurnOn carries "Push
         * Turn On". Renaming a constant leaves its text alone, but editing the string changes the
         * text.
         */
        PushTurnOn("Push Turn On"),
        PushTurnOnTrend("Push turn On/TREND"),
        PushTurnOnDisaster("Push turn On/DISASTER"),
        PushTurnOff("Push turn Off"),

        /**
         * フィード設定押下
         */
        FeedSettingClick("Feed Setting Click"),
        /**
         * フィードページ読み込み
         */
        FeedLoadPage("Feed Load Page"),
        /**
         * Feedリロード
         */
        FeedRefresh("Feed Refresh"),
        /**
         * 設定
         */
        UserSettingPush("User Setting/PUSH"),

        /**
         * レビュータイミング
         */
        ReviewShowLaunch("Review Show/LAUNCH"),

        /**
         * レビュー/Later
         */
        ReviewLaterLaunch("Review Later/LAUNCH"),

        /**
         * レビュー/フィードバックへ
         */
        ReviewGoFeedbackLaunch("Review Go Feedback/LAUNCH"),

        /**
         * レビュー/レビューへ
         */
        ReviewGoReviewLaunch("Review Go Review/LAUNCH"),
        /**
         * レビューお断り
         */
        ReviewNeverReviewLaunch("Review Never Review/LAUNCH"),
        /**
         * フィードバックお断り
         */
        ReviewNeverFeedbackLaunch("Review Never Feedback/LAUNCH")
    }

    /**
     * 記事を開いた経路
     */
    enum class OpenType {
        /**
         * Unlike Action, these constants carry no text, so the constant name is the only value
         * that tells them apart.
         */
        Push,
        Feed
    }

    /**
     * Growth/シェア/Position
     */
    enum class SharePosition {
        /**
         * Like OpenType, no text is attached, so renaming a constant changes the only value it
         * has.
         */
        Home,
        Article,
        Tweet,
        Train,
        Native,
        Lifeline
    }

    /**
     * Has no doc comment and no text field, so only the constant names tell the three refresh
     * values apart.
     */
    enum class FeedRefresh {
        Pull,
        Tap,
        Badge
    }
}
