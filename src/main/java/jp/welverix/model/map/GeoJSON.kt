/*
 * Common shape of a GeoJSON feature collection, covariant in its cluster item type.
 */
package jp.welverix.model.map

sealed class GeoJSON<out T : MapClusterItem> {
    abstract val type: String
    abstract val features: List<T>
}
