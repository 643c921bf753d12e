/*
 * Wraps a linked list as a first-in, first-out queue; dequeue returns null when the queue holds
 * nothing.
 */
package jp.welverix.ads.domain

import java.util.LinkedList

internal class Queue<T> {
    private val list = LinkedList<T>()

    fun dequeue(): T? {
        if (list.isEmpty()) return null
        val value = list.first
        list.remove(value)
        return value
    }

    fun enqueue(o: T) {
        list.add(o)
    }

    fun isEmpty(): Boolean = list.isEmpty()
}
