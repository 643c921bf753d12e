/*
 * Marks content that can be laid out in a grid by exposing a mutable Grid size.
 */
package jp.welverix.model.content

interface GridCell {
    /**
     * グリッドの条件
     */
    var grid: Grid
}
