/*
 * Base for every map marker handed to the clustering library. It adds a z-index and the feature
 * properties each subclass carries.
 */
package jp.welverix.model.map

import com.google.android.libraries.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

sealed class MapClusterItem: ClusterItem {

    abstract override fun getPosition(): LatLng

    abstract override fun getTitle(): String

    abstract override fun getSnippet(): String

    abstract fun zIndex(): Float

    abstract val properties: Properties
}
