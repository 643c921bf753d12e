package jp.welverix.model.topics

/**
 * @property keyName Preference key のスキーマ
 */
interface TopicKeyType {

    val keyName: String

    /**
     * The type of the value stored under keyName. The Earthquake entries share one keyName and all
     * return String.
     */
    fun keyType(): KeyType
}
