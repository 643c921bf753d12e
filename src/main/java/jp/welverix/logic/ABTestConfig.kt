package jp.welverix.logic

/**
 * ABテスト設定値インターフェース
 */
interface ABTestConfig {
    /**
     * 現在ABテストが行われている状況か
     * @return ABテストが行われているか
     */
    fun isABTesting(): Boolean

    /**
     * ABテスト時のセグメントID
     * @return 現在のABテストパターンのセグメントID
     */
    fun segmentId(): String
}
