/*
 * Contract for an event that exposes its category and action as strings.
 */
package jp.welverix.model

@Suppress("PropertyUsedBeforeDeclaration")
interface GAEventInterface {
    fun category(): String

    fun action(): String
}
