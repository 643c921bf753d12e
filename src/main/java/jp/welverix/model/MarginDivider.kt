/*
 * Contract for top and bottom integer values plus a flag for drawing a top divider.
 */
package jp.welverix.model

interface MarginDivider {
    val top: Int
    val bottom: Int
    val drawTopDivider: Boolean
}
