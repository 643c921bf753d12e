package jp.welverix.model

// 次の Divider を描画しないことを表すクラス。
interface NoDivider
