/*
 * Applies follow and edit changes to news tabs. It works out which tabs really changed, stores
 * them through NewsTabManager and passes them to PushSubscribeManager to update push topic
 * subscriptions. ensureFollowSubscribe handles one tab via ensureUpdateNewsTab. ensureSubscribes
 * diffs an edited list against the defaults and subscribes only the media and campaign tabs among
 * the changes. whatUpdateType classifies how much a tab list changed between two snapshots.
 */
package jp.welverix.logic.topics

import android.content.Context
import jp.welverix.logic.tab.NewsTabManager
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.TabType

/**
 * NewsTabとfcmに関して処理するクラス。
 */
class NewsTabPushSubscribeManager(val context: Context) {

    enum class UpdateType {
        ALL, LOCAL, NONE
    }
    // local only.
    private fun newsTabLocalUpdate(updateTargetTopics: List<NewsTab>) {
        // A fresh NewsTabManager with its default repositories is built for each write.
        NewsTabManager(context).updates(updateTargetTopics)
    }

    // 更新対象ののメディア or キャンペーンのfcmトピックスを更新する
    private fun newsTabSubscribes(updateTargetTopics: List<NewsTab>) {
        PushSubscribeManager(context).subscribeControlMediaTopics(updateTargetTopics)
    }

    fun ensureFollowSubscribe(newsTab: NewsTab, isFollowing: Boolean) {

        ensureUpdateNewsTab(newsTab, isFollowing)?.let { tab ->
            newsTabLocalUpdate(listOf(tab))
            // Unlike ensureSubscribes, this tab goes to the subscription update whatever its type.
            newsTabSubscribes(listOf(tab))
        }
    }

    fun ensureSubscribes(defaultTopics: List<NewsTab>, changedTopics: List<NewsTab>) : Boolean{

        val updateTargetTopics = ensureUpdateTargetTopics(defaultTopics, changedTopics)

        // 変更がない場合は何もせずに終了
        if(updateTargetTopics.isEmpty()) {
            return false
        }

        // 更新対象がある場合
        // 更新対象のtabを保存
        newsTabLocalUpdate(updateTargetTopics)

        // 更新対象のうち、メディア or キャンペーン
        val updateCorporateTopics = mutableListOf<NewsTab>()
        // Every target was already saved locally above, but only MEDIA and CAMPAIGN tabs go on to
        // the topic update; this list may be empty.
        updateTargetTopics.forEach {
            if(it.type == TabType.MEDIA || it.type == TabType.CAMPAIGN) {
                updateCorporateTopics.add(it)
            }
        }

        // 更新対象のメディア or キャンペーンのfcmトピックスを更新する
        newsTabSubscribes(updateCorporateTopics)

        return true
    }

    // 変更NewsTabを処理する
    fun ensureUpdateNewsTab(newsTab: NewsTab, isFollowing: Boolean): NewsTab? {
        // お気に入り or お気に入りじゃない に変更したい場合のみ処理する
        // ex)お気に入りなのにお気に入りにする などの場合は何もしない
        var result: NewsTab? = null
        // A non-null result comes back exactly when autoDisplay differs from isFollowing, and then
        // both autoDisplay and isSubscribe are set to isFollowing on the passed object itself.
        // E.g. isFollowing true with isSubscribe true and autoDisplay false becomes true/true and
        // is returned, while isFollowing true with autoDisplay already true returns null.
        when {
            (isFollowing && !newsTab.isSubscribe && !newsTab.autoDisplay) -> {
                // お気に入りじゃない → お気に入り に変更したい場合
                newsTab.autoDisplay = isFollowing
                newsTab.isSubscribe = isFollowing
                result = newsTab
            }
            (isFollowing && newsTab.isSubscribe && !newsTab.autoDisplay) -> {
                // 固定 → お気に入り に変更したい場合
                newsTab.autoDisplay = isFollowing
                newsTab.isSubscribe = isFollowing
                result = newsTab
            }
            (!isFollowing && newsTab.isSubscribe && newsTab.autoDisplay) -> {
                // お気に入り → 固定 に変更したい場合
                newsTab.autoDisplay = isFollowing
                newsTab.isSubscribe = isFollowing
                result = newsTab
            }
            (!isFollowing && !newsTab.isSubscribe && newsTab.autoDisplay) -> {
                // 固定 → お気に入りじゃない に変更したい場合
                newsTab.autoDisplay = isFollowing
                newsTab.isSubscribe = isFollowing
                result = newsTab
            }
            else -> {
                // 現在の設定・変更後の設定 が一致した場合
            }
        }
        return result
    }

    /**
     * 更新対象のタブを返す
     * 変更はメディアのみとは限らない
     */
    fun ensureUpdateTargetTopics(defaultTopics: List<NewsTab>, changedTopics: List<NewsTab>) : List<NewsTab> {
        // もしかしたら更新対象が複数含まれている可能性もあるので逆順にする
        // 重複があった場合後から処理されるので
        val updateList = if(changedTopics.size <= 1) changedTopics.toMutableList() else
            changedTopics.asReversed().toMutableList()
        // Reversing and then applying distinctBy keeps the last occurrence of each id, e.g.
        // changed [A priority 1, A priority 2] leaves A priority 2. A changed tab is kept only if
        // defaults hold the same id and its autoDisplay, isSubscribe or priority differs; ids
        // missing from defaults are dropped.
        return updateList.distinctBy{it.id}.filter { changedNewsTab ->
            defaultTopics.firstOrNull { defaultNewsTab ->
                defaultNewsTab.id == changedNewsTab.id }?.let { defaultNewsTab ->
                (
                    changedNewsTab.autoDisplay != defaultNewsTab.autoDisplay
                        || changedNewsTab.isSubscribe != defaultNewsTab.isSubscribe
                        || changedNewsTab.priority != defaultNewsTab.priority
                    )
            } ?: false
        }

    }

    fun whatUpdateType(beforeNewsTabs: List<NewsTab>, afterNewsTabs: List<NewsTab>): UpdateType {

        if (beforeNewsTabs.size != afterNewsTabs.size) {
            // 単純に個数が違う場合は全部入れ替え
            return UpdateType.ALL
        }

        var result: UpdateType = UpdateType.NONE

        val before = beforeNewsTabs.sortedBy { it.id }
        val after = afterNewsTabs.sortedBy { it.id }

        // Pairs are compared after sorting by id. An id or autoDisplay mismatch returns ALL at
        // once, while shortName or priority changes only set LOCAL and the loop goes on, so a
        // later autoDisplay change still yields ALL. isSubscribe is not compared, and two empty
        // lists give NONE.
        for((i, beforeData) in before.withIndex()){

            if (beforeData.id != after[i].id) {
                // タブの組み合わせが違う場合は全部入れ替え
                return UpdateType.ALL
            }

            if (beforeData.autoDisplay != after[i].autoDisplay) {
                // autoDisplayが違う場合はRemote更新
                return UpdateType.ALL
            }

            if (beforeData.shortName != after[i].shortName) {
                result = UpdateType.LOCAL
            }

            if (beforeData.priority != after[i].priority) {
                // 順番変化
                result = UpdateType.LOCAL
            }
        }

        return result
    }

}
