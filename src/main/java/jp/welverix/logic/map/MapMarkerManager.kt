package jp.welverix.logic.map

import android.content.Context
import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.collections.MarkerManager
import jp.welverix.model.map.FacilityProperties
import jp.welverix.model.map.GeoJSON
import jp.welverix.model.map.IncidentProperties
import jp.welverix.model.map.MapCategory
import jp.welverix.model.map.MapClusterItem
import jp.welverix.model.map.UserPostProperties
import kotlinx.coroutines.*

class MapMarkerManager(
    private val context: Context,
    private val mMap: GoogleMap,
    private val clusterManager: ClusterManager<MapClusterItem>
) {
    private val markerManager: MarkerManager = MarkerManager(mMap)
    private val collections: HashMap<MapCategory, MarkerManager.Collection> = HashMap()

    interface MarkerManagerCallback {
        fun onMakerReady()
    }

    private lateinit var callback: MarkerManagerCallback

    fun setCallback(callback: MarkerManagerCallback) {
        this.callback = callback
    }

    suspend fun addGeoJSONs(geoJSONs: List<GeoJSON>) = coroutineScope {
        withContext(Dispatchers.IO) {
            async {
                val allFeatures = geoJSONs.flatMap { it.features }
                addItems(allFeatures)
            }.await()
            withContext(Dispatchers.Main) {
                // Throws if setCallback was never called, since callback is lateinit. It fires
                // only after every marker is added, and still fires when there are no features.
                callback.onMakerReady()
            }
        }
    }

    suspend fun addItems(items: List<MapClusterItem>) = coroutineScope {
        val itemsByCategory = mutableMapOf<String, MutableList<MapClusterItem>>()
        items.forEach { item ->
            val categoryKey = when (val properties = item.properties) {
                is FacilityProperties -> MapCategory.CORONA_FACILITY.name
                is IncidentProperties -> properties.category
                is UserPostProperties -> properties.category
            }
            // All facility items share one key, while incidents and user posts group by their own
            // category string.
            itemsByCategory.getOrPut(categoryKey) { mutableListOf() }.add(item)
        }

        itemsByCategory.map { (category, items) ->
            val mapCategory = MapCategory.fromString(category)
            // Categories fill concurrently; awaitAll rethrows the first failure and cancels the
            // rest.
            async {
                initializeCollection(mapCategory, items)
            }
        }.awaitAll()
    }

    // One marker collection per category, filled with that category's items
    suspend fun initializeCollection(category: MapCategory, items: List<MapClusterItem>) {
        // The library's newCollection rejects an id already in use, so each category can be
        // initialized only once per manager; a later addItems with a seen category fails here.
        val collection = markerManager.newCollection(category.name)
        collections[category] = collection
        items.forEach { addVisibleMarker(collection, it) }
    }

    fun getBitmapDescriptor(item: MapClusterItem, isSelected: Boolean = false): MarkerOptions {
        return MarkerOptions().position(item.position)
    }

    private suspend fun addVisibleMarker(collection: MarkerManager.Collection, item: MapClusterItem) = coroutineScope {
        var options = withContext(Dispatchers.Default) {
            getBitmapDescriptor(item)
        }
        // Markers have to be added on the main thread
        withContext(Dispatchers.Main) {
            val marker = collection.addMarker(options)
            // The tag links each marker back to its item.
            marker.tag = item
        }
    }
}
