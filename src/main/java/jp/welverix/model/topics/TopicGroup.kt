/*
 * Lets each topic report which Group it belongs to.
 */
package jp.welverix.model.topics

interface TopicGroup {

    fun group(): Group
}
