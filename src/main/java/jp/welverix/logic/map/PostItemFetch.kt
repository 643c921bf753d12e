/*
 * Requests user posts for one start index through the owning step's client.
 */
package jp.welverix.logic.map

class PostItemFetch(private val index: Int, private val parent: PostsBatch) {
    /**
     * Start 6 sends the pair 6 and 7.
     */
    suspend operator fun invoke() = parent.parent.parent.client.fetchPosts(index, index + 1)
}
