/*
 * The states scanInquireState reports from the cached ad collection. distribute fetches again for
 * every state except Ready, whose queue it returns directly.
 */
package jp.welverix.ads

import jp.welverix.ads.domain.AdQueue

sealed class InquireState {
    class Initial : InquireState()  // 何もしていない状態
    class NotReady : InquireState()  // 何かしらの問題でまだDistributorを実行できない状態
    class Fill : InquireState()  // 実行不要な状態
    class Ready(val adQueue: AdQueue) : InquireState()  // 実行可能な状態 要請、確認する広告を表すキューをもつ
}
