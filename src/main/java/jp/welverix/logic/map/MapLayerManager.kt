/*
 * Builds GeoJSON layers on a Google map from facility and incident data, keeping one layer per
 * kind and revealing only the points that fall inside a polygon. addLayer picks the kind and runs
 * the work on a background coroutine. convertLayer wraps the features in a FeatureCollection,
 * every point starts hidden, initialView reveals those inside the x by y screen rectangle, and the
 * layer swap happens on the main thread. layerMap is shared across coroutines and guarded by
 * synchronizing on it. showVisibleMarker reveals further points later but never hides any.
 */
package jp.welverix.logic.map

import android.graphics.Point
import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.model.LatLng
import com.google.android.libraries.maps.model.PolygonOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.maps.android.PolyUtil
import com.google.maps.android.data.geojson.GeoJsonLayer
import com.google.maps.android.data.geojson.GeoJsonPointStyle
import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.model.map.GeoJSON
import jp.welverix.model.map.IncidentGeoJSON
import jp.welverix.model.map.MapClusterItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * x and y are the far screen corner, in pixels, of the rectangle that initialView projects onto
 * the map.
 */
class MapLayerManager(private val map: GoogleMap, private val x: Int, private val y: Int) {
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Keyed by "facility" or "incident", so each kind has at most one layer on the map.
     */
    private val layerMap = HashMap<String, GeoJsonLayer>()
    private val gson = Gson()

    private fun <T : MapClusterItem> convertLayer(json: GeoJSON<T>): GeoJsonLayer {
        val type = object : TypeToken<List<T>>() {}.type
        // Features are serialized by Gson and reparsed with org.json, because GeoJsonLayer takes a
        // JSONObject.
        val jsonObject = JSONObject(
            hashMapOf(
                "type" to "FeatureCollection",
                "features" to JSONArray(gson.toJson(json.features, type))
            )
        )
        return GeoJsonLayer(map, jsonObject)
    }

    suspend fun addFacilityLayer(json: FacilityGeoJSON) {
        val layer = convertLayer(json)
        layer.features.forEach {
            // Points start hidden so that only those inside a visible polygon are shown later.
            it.pointStyle = GeoJsonPointStyle().apply {
                isVisible = false
            }
        }
        initialView(layer)
        withContext(Dispatchers.Main) {
            // put returns the layer previously stored under the key, which is removed from the map
            // after the lock is released; the swap runs on Main because map objects are changed
            // there.
            synchronized(layerMap) { layerMap.put("facility", layer) }?.removeLayerFromMap()
            layer.addLayerToMap()
        }
    }

    suspend fun addIncidentLayer(json: IncidentGeoJSON) {
        val layer = convertLayer(json)
        layer.features.forEach {
            it.pointStyle = GeoJsonPointStyle().apply {
                isVisible = false
            }
        }
        initialView(layer)
        withContext(Dispatchers.Main) {
            synchronized(layerMap) { layerMap.put("incident", layer) }?.removeLayerFromMap()
            layer.addLayerToMap()
        }
    }

    fun <T : MapClusterItem> addLayer(geoJSON: GeoJSON<T>) {
        scope.launch {
            // Other GeoJSON subtypes are ignored.
            when (geoJSON) {
                is FacilityGeoJSON -> {
                    addFacilityLayer(geoJSON)
                }
                is IncidentGeoJSON -> {
                    addIncidentLayer(geoJSON)
                }
                else -> {}
            }
        }
    }

    suspend fun initialView(layer: GeoJsonLayer) {
        val visible = withContext(Dispatchers.Main) {
            // The corners (0,0), (x,0), (x,y) and (0,y) are projected in this order so the
            // polygon's edges do not cross; with x=1080 and y=1920 this covers the full 1080 by
            // 1920 area.
            val southwest = map.projection.fromScreenLocation(Point(0, 0))

            val southeast = map.projection.fromScreenLocation(Point(x, 0))
            val northwest = map.projection.fromScreenLocation(Point(0, y))
            val northeast = map.projection.fromScreenLocation(Point(x, y))
            PolygonOptions().add(southwest).add(southeast).add(northeast).add(northwest)
        }
        val visibleFeatures = withContext(Dispatchers.Default) {
            // Each geometry is cast to LatLng, so a feature that is not a point throws
            // ClassCastException.
            layer.features.filter { feature ->
                PolyUtil.containsLocation(feature.geometry.geometryObject as LatLng, visible.points, false)
            }
        }
        visibleFeatures.forEach {
            if (!it.pointStyle.isVisible) {
                it.pointStyle.isVisible = true
            }
        }
    }

    fun showVisibleMarker(polygonOptions: PolygonOptions) {
        // Values are copied under the lock so iteration cannot race with put; each layer is then
        // filtered in its own background coroutine, and its points are revealed on Main.
        synchronized(layerMap) { layerMap.values.toList() }.forEach { layer ->
            scope.launch {
                val visibleFeatures = layer.features.filter { feature ->
                    PolyUtil.containsLocation(feature.geometry.geometryObject as LatLng, polygonOptions.points, false)
                }
                withContext(Dispatchers.Main) {
                    visibleFeatures.forEach {
                        if (!it.pointStyle.isVisible) {
                            it.pointStyle.isVisible = true
                        }
                    }
                }
            }
        }
    }
}
