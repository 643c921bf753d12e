/*
 * Names the type of value a topic's preference key stores.
 */
package jp.welverix.model.topics

enum class KeyType {
    Boolean,
    String,
    Integer
}
