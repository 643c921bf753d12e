/*
 * Anything shown in a section exposes the Placement it belongs to.
 */
package jp.welverix.model.content

interface FeedSection {
    val placement: Placement
}
