/*
 * The two statuses an item can be bound with through setData.
 */
package jp.welverix.cell.index

enum class ItemStatus {
    NORMAL, READ
}
