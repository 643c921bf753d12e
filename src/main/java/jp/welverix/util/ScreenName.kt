/*
 * Screen names for analytics; ScreenTracker sends a constant's own name, so renaming one changes
 * the reported screen.
 */
package jp.welverix.util

enum class ScreenName {
    総合タブ,
    速報タブ,
    地域タブ,
    エンタメタブ,
    社会タブ,
    政治タブ,
    経済タブ,
    国際タブ,
    スポーツタブ,
    テクノロジータブ,
    グルメタブ,
    ライフラインタブ,
    路線タブ,
    新型コロナタブ,

    通知一覧,

    記事,
    速報枠記事,
    話題枠記事,
    通知記事,
    警報枠記事,
    ライフライン記事,


    設定,
    速報設定,
    定時設定,
    タブ設定,
    路線設定,
    路線設定一覧,
    路線検索,
    地域設定,  // 地域選択
    地域設定詳細,
    地域検索,

    メディア一覧,

    お知らせ,
    よくある質問,
    フィードバック,
    ライセンス,
    プライバシーポリシー,
    ウェブ,

}
