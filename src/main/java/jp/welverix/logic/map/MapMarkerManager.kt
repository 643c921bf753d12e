/*
 * Places facility, incident and user-post items on a Google map as markers, one marker collection
 * per category, and decides which of them are visible. Feature lists come in through addGeoJSONs
 * or addItems. Each item gets an icon rendered from a layered drawable through one shared
 * IconGenerator view, and each marker keeps its item in its tag so later filter passes can read it
 * back. Visibility depends on the shared category list, the polygon of the shown area and, for
 * facilities, the zoom level. markerMutex serialises the passes over the collections, rendered
 * icons are cached per variant, and onMarkerReady is called after each batch of work.
 */
package jp.welverix.logic.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.model.BitmapDescriptor
import com.google.android.libraries.maps.model.BitmapDescriptorFactory
import com.google.android.libraries.maps.model.Marker
import com.google.android.libraries.maps.model.MarkerOptions
import com.google.android.libraries.maps.model.PolygonOptions
import com.google.maps.android.PolyUtil
import com.google.maps.android.collections.MarkerManager
import com.google.maps.android.ui.IconGenerator

import jp.welverix.R
import jp.welverix.model.map.FacilityFeatureClusterItem
import jp.welverix.model.map.GeoJSON
import jp.welverix.model.map.IncidentFeatureClusterItem
import jp.welverix.model.map.MapCategory
import jp.welverix.model.map.MapClusterItem
import jp.welverix.model.map.PhysicalPoints
import jp.welverix.model.map.UserPostFeatureClusterItem
import jp.welverix.util.L

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import kotlin.math.roundToInt

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * currentCategories is held by reference, so updateFilters also changes the list the caller passed
 * in. The listener is attached to each collection that initializeCollection builds, and callback
 * is told when a batch of markers is in place.
 */
class MapMarkerManager constructor(
    private val context: Context,
    private val map: GoogleMap,
    private val physicalPoints: PhysicalPoints,
    private val currentCategories: ArrayList<MapCategory>,
    private val listener: GoogleMap.OnMarkerClickListener,
    private val callback: OnMarkerReadyCallback
) {

    /**
     * Zoom level below which a facility marker stays visible only when its item is recent; see
     * shouldVisible.
     */
    private val ZOOM_THRESHOLD = 10.0

    /**
     * Background scope that applyFilterAllMarker and showVisibleMarker launch into; each launch
     * switches straight to the main thread before it touches markers.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Implemented by the caller to learn that a pass over the markers has finished; in the
     * launched methods it is invoked on the main thread.
     */
    interface OnMarkerReadyCallback {
        fun onMarkerReady()
    }

    /**
     * Guards the marker collections. It is not reentrant, so a method holding it must not call
     * another method that takes it; showVisibleMarker releases it before calling applyFilter for
     * that reason.
     */
    private val markerMutex = Mutex()
    /**
     * Guards waitingList; showVisibleMarker takes it only inside markerMutex, never the other way
     * round.
     */
    private val waitingMutex = Mutex()

    /**
     * Groups markers into one collection per MapCategory; getOrCreate builds an empty collection
     * the first time a category is asked for.
     */
    private val markerManager = MarkerManager(map)

    /**
     * Items held back for showVisibleMarker, which adds each one as a visible marker and then
     * empties the list; clear also empties it.
     */
    private val waitingList = arrayListOf<MapClusterItem>()

    /**
     * Marker enlarged by markerSelected. markerUnSelected restores its normal icon and sets this
     * back to null, and isMarkerReSelected compares against its tag.
     */
    private var currentMarker: Marker? = null

    // icon cache map
    private val facilityBadgeClusterMap: HashMap<Int, BitmapDescriptor> = hashMapOf()
    /**
     * Facility caches are keyed by report count, with null counted as 0, so each count is rendered
     * once per variant; incident and user-post caches are keyed by drawable id. Selected icons are
     * never stored.
     */
    private val facilityBadgeMap: HashMap<Int, BitmapDescriptor> = hashMapOf()
    private val facilityRecentClusterMap: HashMap<Int, BitmapDescriptor> = hashMapOf()
    private val facilityRecentMap: HashMap<Int, BitmapDescriptor> = hashMapOf()
    private val facilityClusterMap: HashMap<Int, BitmapDescriptor> = hashMapOf()
    private val facilityMap: HashMap<Int, BitmapDescriptor> = hashMapOf()
    private val incidentMap: HashMap<Int, BitmapDescriptor> = hashMapOf()
    private val userPostMap: HashMap<Int, BitmapDescriptor> = hashMapOf()

    /**
     * These three form one shared rendering surface: getBitmapDescriptor writes text and an image
     * into this view and snapshots it, so two renders must not overlap or one could capture the
     * other's content.
     */
    private val imageView: ImageView
    private val textView: TextView
    private val iconGenerator: IconGenerator

    /**
     * The inflated marker layout becomes the generator's content with no background, so each icon
     * is exactly what the view draws. The !! makes construction fail if the layout lacks either
     * id.
     */
    init {
        val generator = IconGenerator(context)
        generator.setBackground(null)
        val view = View.inflate(context, R.layout.view_map_marker, null)
        imageView = view.findViewById<ImageView>(R.id.image_marker)!!
        textView = view.findViewById<TextView>(R.id.text_facility_count)!!
        generator.setContentView(view)
        iconGenerator = generator
    }

    /**
     * Returns the drawable to draw and the cache that holds its rendered icon. It returns null for
     * user posts whose category is not UNKNOWN (the exclamation marker) and for incident
     * categories not listed here, and the caller then gets no descriptor. isBadge is checked
     * before isRecent, so a badge item uses the "new" drawable even when it is also recent.
     */
    private fun calculateResourceAndMap(item: MapClusterItem): Pair<Int, HashMap<Int, BitmapDescriptor>>? {
        return when (item) {
            is FacilityFeatureClusterItem -> {
                // Cluster facilities take the red set and single facilities the yellow set. Each
                // of the six outcomes has its own cache, so equal report counts in different
                // variants never share an icon.
                when {
                    item.properties.isCluster -> {
                        when {
                            item.properties.isBadge -> {
                                Pair(
                                    R.drawable.ic_img_disastermap_map_marker_covid_red_new,
                                    facilityBadgeClusterMap
                                )
                            }
                            item.properties.isRecent -> {
                                Pair(
                                    R.drawable.ic_img_disastermap_map_marker_covid_red_regular,
                                    facilityRecentClusterMap
                                )
                            }
                            else -> {
                                Pair(
                                    R.drawable.ic_img_disastermap_map_marker_covid_red_old,
                                    facilityClusterMap
                                )
                            }
                        }
                    }
                    !item.properties.isCluster -> {
                        when {
                            item.properties.isBadge -> {
                                Pair(
                                    R.drawable.ic_img_disastermap_map_marker_covid_yellow_new,
                                    facilityBadgeMap
                                )
                            }
                            item.properties.isRecent -> {
                                Pair(
                                    R.drawable.ic_img_disastermap_map_marker_covid_yellow_regular,
                                    facilityRecentMap
                                )
                            }
                            else -> {
                                Pair(
                                    R.drawable.ic_img_disastermap_map_marker_covid_yellow_old,
                                    facilityMap
                                )
                            }
                        }
                    }
                    else -> {
                        throw NoWhenBranchMatchedException()
                    }
                }
            }
            is UserPostFeatureClusterItem -> {
                when (MapCategory.fromString(item.properties.category)) {
                    MapCategory.UNKNOWN -> {
                        Pair(
                            R.drawable.ic_img_disastermap_map_marker_exclamation,
                            userPostMap
                        )
                    }
                    else -> {
                        null
                    }
                }
            }
            is IncidentFeatureClusterItem -> {
                @DrawableRes
                val iconRes: Int = when (MapCategory.fromString(item.properties.category)) {
                    MapCategory.TRAFFIC_ACCIDENT -> {
                        when {
                            item.properties.isLive -> R.drawable.ic_img_disastermap_map_marker_trafficaccident_live
                            else -> R.drawable.ic_img_disastermap_map_marker_trafficaccident_regular
                        }
                    }
                    MapCategory.FIRE -> {
                        when {
                            item.properties.isLive -> R.drawable.ic_img_disastermap_map_marker_fire_live
                            else -> R.drawable.ic_img_disastermap_map_marker_fire_regular
                        }
                    }
                    MapCategory.INCIDENT -> {
                        when {
                            item.properties.isLive -> R.drawable.ic_img_disastermap_map_marker_incident_live
                            else -> R.drawable.ic_img_disastermap_map_marker_incident_regular
                        }
                    }
                    MapCategory.SUSPICIOUS -> {
                        when {
                            item.properties.isLive -> R.drawable.ic_img_disastermap_map_marker_suspicious_live
                            else -> R.drawable.ic_img_disastermap_map_marker_suspicious_regular
                        }
                    }
                    MapCategory.DANGEROUS_ANIMAL -> {
                        when {
                            item.properties.isLive -> R.drawable.ic_img_disastermap_map_marker_animal_live
                            else -> R.drawable.ic_img_disastermap_map_marker_animal_regular
                        }
                    }
                    MapCategory.ROAD_DAMAGE -> {
                        when {
                            item.properties.isLive -> R.drawable.ic_img_disastermap_map_marker_road_live
                            else -> R.drawable.ic_img_disastermap_map_marker_road_regular
                        }
                    }
                    MapCategory.FALLEN_TREE -> {
                        when {
                            item.properties.isLive -> R.drawable.ic_img_disastermap_map_marker_tree_live
                            else -> R.drawable.ic_img_disastermap_map_marker_tree_regular
                        }
                    }
                    MapCategory.LIQUEFACTION -> {
                        when {
                            item.properties.isLive -> R.drawable.ic_img_disastermap_map_marker_liquefaction_live
                            else -> R.drawable.ic_img_disastermap_map_marker_liquefaction_regular
                        }
                    }
                    MapCategory.RIVER_FLOOD -> {
                        when {
                            item.properties.isLive -> R.drawable.ic_img_disastermap_map_marker_riverflood_live
                            else -> R.drawable.ic_img_disastermap_map_marker_riverflood_regular
                        }
                    }
                    MapCategory.FLOOD -> {
                        when {
                            item.properties.isLive -> R.drawable.ic_img_disastermap_map_marker_flooded_live
                            else -> R.drawable.ic_img_disastermap_map_marker_flooded_regular
                        }
                    }
                    MapCategory.COLLAPSE -> {
                        when {
                            item.properties.isLive -> R.drawable.ic_img_disastermap_map_marker_collapse_live
                            else -> R.drawable.ic_img_disastermap_map_marker_collapse_regular
                        }
                    }
                    MapCategory.WATER_TROUBLE -> {
                        when {
                            item.properties.isLive -> R.drawable.ic_img_disastermap_map_marker_lifelinewater_live
                            else -> R.drawable.ic_img_disastermap_map_marker_lifelinewater_regular
                        }
                    }
                    MapCategory.POWER_TROUBLE -> {
                        when {
                            item.properties.isLive -> R.drawable.ic_img_disastermap_map_marker_lifelineelectric_live
                            else -> R.drawable.ic_img_disastermap_map_marker_lifelineelectric_regular
                        }
                    }
                    MapCategory.GAS_LEAK -> {
                        when {
                            item.properties.isLive -> R.drawable.ic_img_disastermap_map_marker_lifelinegas_live
                            else -> R.drawable.ic_img_disastermap_map_marker_lifelinegas_regular
                        }
                    }
                    MapCategory.LANDSLIDE -> {
                        when {
                            item.properties.isLive -> R.drawable.ic_img_disastermap_map_marker_landslide_live
                            else -> R.drawable.ic_img_disastermap_map_marker_landslide_regular
                        }
                    }
                    else -> return null
                }
                // All incident variants share one cache because the key is the drawable id, which
                // already differs per category and per live state.
                Pair(iconRes, incidentMap)
            }
        }

    }

    /**
     * Collects the markers of every category. Because getOrCreate is used, this call also creates
     * empty collections for categories that had none yet.
     */
    internal fun getAllMarkers(): List<Marker> = MapCategory.values()
        .map { markerManager.getOrCreate(it).markers }.flatten()


    /**
     * Renders an item's icon or returns a cached one. A null from calculateResourceAndMap or a
     * missing drawable yields null, and the marker then gets a null icon. Selected facility and
     * incident icons bypass the cache and are rendered fresh, then scaled by 1.5 with rounding: a
     * 41 by 41 bitmap becomes 62 by 62, since 61.5 rounds up. They are not stored, so the caches
     * hold only normal-size icons.
     */
    private fun getBitmapDescriptor(item: MapClusterItem, isSelected: Boolean = false):BitmapDescriptor? =
        calculateResourceAndMap(item)?.let { (iconRes, map) ->
            when (item) {
                is FacilityFeatureClusterItem -> {
                    if (!(isSelected)) {
                        // Lookup key is the report count, with null treated as 0.
                        val bitmapDescriptor = map[item.properties.reports ?: 0]
                        if (bitmapDescriptor != null) {
                            return bitmapDescriptor
                        }
                    }
                    val shapeDrawable = ContextCompat.getDrawable(context, R.drawable.shape_ring_shadow) ?: return null
                    val baseDrawable = ContextCompat.getDrawable(context, iconRes) ?: return null
                    // shadow below, icon on top
                    val layerDrawable = LayerDrawable(arrayOf(shapeDrawable, baseDrawable))
                    // The count is drawn into the text view; a null count leaves the text empty.
                    textView.text = (item.properties.reports ?: "").toString()
                    imageView.setImageDrawable(layerDrawable)

                    // makeIcon snapshots the shared view as it stands after the two writes above,
                    // so those writes must come first.
                    val bitmap = iconGenerator.makeIcon()
                    if (!isSelected) {
                        // Only the unscaled icon is cached, under the same key that the lookup
                        // used.
                        return BitmapDescriptorFactory.fromBitmap(bitmap)
                            .also { map[item.properties.reports ?: 0] = it }
                    } else {
                        return BitmapDescriptorFactory.fromBitmap(
                            Bitmap.createScaledBitmap(
                                bitmap,
                                (bitmap.width * 1.5f).roundToInt(),
                                (bitmap.height * 1.5f).roundToInt(),
                                false
                            )
                        )
                    }
                }
                is IncidentFeatureClusterItem -> {
                    if (!(isSelected)) {
                        val bitmapDescriptor = map[iconRes]
                        if (bitmapDescriptor != null) {
                            return bitmapDescriptor
                        }
                    }
                    val shapeDrawable = ContextCompat.getDrawable(context, R.drawable.shape_ring_shadow) ?: return null
                    val baseDrawable = ContextCompat.getDrawable(context, iconRes) ?: return null
                    val layerDrawable = LayerDrawable(arrayOf(shapeDrawable, baseDrawable))
                    // The text is cleared so that a number left by an earlier facility render does
                    // not appear on this icon.
                    textView.text = ""
                    imageView.setImageDrawable(layerDrawable)

                    val bitmap = iconGenerator.makeIcon()
                    if (!isSelected) {
                        return BitmapDescriptorFactory.fromBitmap(bitmap)
                            .also { map[iconRes] = it }
                    } else {
                        return BitmapDescriptorFactory.fromBitmap(
                            Bitmap.createScaledBitmap(
                                bitmap,
                                (bitmap.width * 1.5f).roundToInt(),
                                (bitmap.height * 1.5f).roundToInt(),
                                false
                            )
                        )
                    }
                }
                is UserPostFeatureClusterItem -> {
                    // User posts ignore isSelected: the cached icon is reused, so a selected user
                    // post keeps its normal size.
                    val bitmapDescriptor = map[iconRes]
                    if (bitmapDescriptor != null) {
                        return bitmapDescriptor
                    }

                    // User posts use a different shadow shape from facilities and incidents.
                    val shapeDrawable = ContextCompat.getDrawable(context, R.drawable.shape_circle_drop_shadow) ?: return null
                    val baseDrawable = ContextCompat.getDrawable(context, iconRes) ?: return null
                    val layerDrawable = LayerDrawable(arrayOf(shapeDrawable, baseDrawable))
                    textView.text = ""
                    imageView.setImageDrawable(layerDrawable)
                    return BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon())
                        .also { map[iconRes] = it }
                }

            }
        }

    /**
     * All three tests must pass. Zoom matters only for facility items: at zoom 9.5, which is below
     * 10.0, a facility shows only if isRecent, while at 12.0 it always passes, and with no zoom
     * given the test passes. The category test uses the passed category or the one derived from
     * the item. The position must lie inside the polygon's points, tested with geodesic set to
     * false.
     */
    private fun shouldVisible(item: MapClusterItem, options: PolygonOptions, category: MapCategory? = null, zoom: Float? = null): Boolean {
        var inZoom = true
        if (item !is IncidentFeatureClusterItem) {
            if (zoom != null) {
                inZoom = when (item) {
                    is FacilityFeatureClusterItem -> if (zoom < ZOOM_THRESHOLD) {
                        item.properties.isRecent
                    } else {
                        true
                    }
                    is UserPostFeatureClusterItem -> true
                    is IncidentFeatureClusterItem -> true
                }
            }
        } else {
            inZoom =  true
        }

        // A passed-in category lets initializeCollection test against the collection's category
        // rather than the item's own.
        val inCategory = currentCategories.contains(category ?: MapCategory.fromItem(item))
        val inBound = PolyUtil.containsLocation(item.position, options.points, false)
        return inZoom && inCategory && inBound
    }

    /**
     * One collection per category, each with the click listener; markers are added on the main
     * thread.
     */
    suspend fun addGeoJSONs(geoJSONs: List<GeoJSON<*>>) {
        // Features from all documents are pooled and grouped by category before any marker is
        // made. Each category's collection is therefore filled in a single initializeCollection
        // call, which also fires onMarkerReady once per category.
        withContext(Dispatchers.Main) {
            geoJSONs.flatMap { it.features }.groupBy { MapCategory.fromItem(it) }
                .forEach { (category, items) -> initializeCollection(category, items) }
        }
    }

    /**
     * Re-evaluates the visibility of every tagged marker against the polygon, the zoom and the
     * current categories, holding markerMutex for the whole pass. Markers whose tag is not a
     * MapClusterItem are left as they are.
     */
    suspend fun applyFilter(polygonOptions: PolygonOptions, zoom: Float) {
        coroutineScope {
            markerMutex.withLock {
                getAllMarkers().forEach { marker ->
                    val clusterItem = marker.tag as? MapClusterItem ?: return@forEach
                    marker.isVisible = shouldVisible(clusterItem, polygonOptions, zoom = zoom)
                }
            }
        }
    }

    /**
     * Shows or hides each marker by category alone, ignoring bounds and zoom, then notifies the
     * callback once the lock is released. Returns at once; the work runs later on the main thread.
     */
    fun applyFilterAllMarker() {
        scope.launch {
            withContext(Dispatchers.Main) {
                markerMutex.withLock {
                    getAllMarkers().forEach { marker ->
                        val clusterItem = marker.tag as? MapClusterItem ?: return@forEach
                        marker.isVisible = currentCategories.contains(MapCategory.fromItem(clusterItem))
                    }
                }
                callback.onMarkerReady()
            }
        }
    }

    /**
     * Adds every item as a visible marker in its category's collection under markerMutex, without
     * the filter tests. The returned list has one Unit per item.
     */
    suspend fun addItems(clusterItems: List<MapClusterItem>): List<Unit> {
        return coroutineScope {
            markerMutex.withLock {
                clusterItems
                    .map {
                        addVisibleMarker(markerManager.getOrCreate(MapCategory.fromItem(it)), it)
                    }
            }
        }
    }

    /**
     * Attaches the click listener, then adds a marker for each item. Visibility is computed from
     * the physical area's polygon for the current map and the given category, and each marker is
     * tagged with its item. onMarkerReady runs after markerMutex is released.
     */
    suspend fun initializeCollection(mapCategory: MapCategory, clusterItems: List<MapClusterItem>) {
        coroutineScope {
            markerMutex.withLock {
                markerManager
                    .getOrCreate(mapCategory)
                    .let { collection ->
                        collection.setOnMarkerClickListener(listener)
                        clusterItems.forEach { clusterItem ->
                            val bitmapDescriptor = getBitmapDescriptor(clusterItem)
                            val visible = shouldVisible(clusterItem, physicalPoints.convertPolygon(map), mapCategory)
                            collection.addMarker(
                                MarkerOptions()
                                    .visible(visible)
                                    .position(clusterItem.position)
                                    .icon(bitmapDescriptor)
                                    .draggable(false)
                                    .zIndex(clusterItem.zIndex())
                                    .anchor(0.501f, 0.501f)
                            ).apply {
                                // The tag is where filter passes, selection and the reselection
                                // check read the item back from.
                                this.tag = clusterItem
                            }
                        }
                    }
            }
            callback.onMarkerReady()
        }
    }

    /**
     * Adds one marker that is shown regardless of filters; showVisibleMarker later runs
     * applyFilter to settle visibility. It takes no lock itself, and both callers here hold
     * markerMutex around it.
     */
    suspend fun addVisibleMarker(collection: MarkerManager.Collection, clusterItem: MapClusterItem) {
        coroutineScope {
            collection.addMarker(
                MarkerOptions()
                    .visible(true)
                    .position(clusterItem.position)
                    .icon(getBitmapDescriptor(clusterItem))
                    .draggable(false)
                    .zIndex(clusterItem.zIndex())
                    .anchor(0.501f, 0.501f)
            ).apply {
                tag = clusterItem
            }
        }
    }

    /**
     * Replaces the contents of the shared category list in place; markers do not change until a
     * filter method runs.
     */
    fun updateFilters(categories: List<MapCategory>) {
        L.d("[MapTrace] MapMarkerManager applyFilters $categories")
        currentCategories.clear()
        currentCategories.addAll(categories)
    }

    /**
     * Adds the waiting items as visible markers and empties the list, then filters all markers
     * against the polygon and zoom, so new markers that fail the tests get hidden. The work runs
     * on the main thread after this returns.
     */
    fun showVisibleMarker(polygonOptions: PolygonOptions, zoom: Float) {
        scope.launch {
            withContext(Dispatchers.Main) {
                markerMutex.withLock {
                    waitingMutex.withLock {
                        waitingList.forEach {
                            addVisibleMarker(markerManager.getOrCreate(MapCategory.fromItem(it)), it)
                        }
                        waitingList.clear()
                    }
                }
                // Called after markerMutex is released because applyFilter takes it again and the
                // mutex is not reentrant.
                applyFilter(polygonOptions, zoom)
                callback.onMarkerReady()
            }
        }
    }

    /**
     * Swaps in the enlarged icon and sets the z-index to the current time in whole hours since the
     * epoch; for example, 7,200,000 ms gives 2. The cast fails if the marker's tag is not a
     * MapClusterItem.
     */
    fun markerSelected(marker: Marker) {
        L.d("[MapTrace] MapMarkerManager markerSelected $currentMarker")
        val clusterItem = marker.tag as MapClusterItem
        marker.setIcon(getBitmapDescriptor(clusterItem, isSelected = true))

        val millisPerHour = 3600000
        val now = DateTime(DateTimeZone.forID("Asia/Tokyo")).millis / millisPerHour
        marker.zIndex = now.toFloat()
        currentMarker = marker
    }

    fun markerUnSelected() {
        L.d("[MapTrace] MapMarkerManager markerUnSelected $currentMarker")
        currentMarker?.let { unselectMarker ->
            (unselectMarker.tag as? MapClusterItem)
                ?.let { clusterItem ->
                    val bitmapDescriptor = getBitmapDescriptor(clusterItem)
                    unselectMarker.setIcon(bitmapDescriptor)
                    unselectMarker.zIndex = clusterItem.zIndex()
                    currentMarker = null
                    // Returning here skips the removal below, which is reached only for a marker
                    // without an item tag.
                    return
                }
            markerManager.remove(unselectMarker)
        }
    }

    /**
     * Removes the markers of every category and drops the waiting items. The icon caches are kept,
     * so later renders of known variants reuse them.
     */
    fun clear(){
        MapCategory.values().forEach { category ->
            markerManager.getOrCreate(category).clear()
        }
        waitingList.clear()
    }

    /**
     * True when a marker is selected and its tag equals the given marker's tag by equals(). With
     * nothing selected, or with a selected marker whose tag is null, the result is false.
     */
    fun isMarkerReSelected(marker: Marker): Boolean {
        return currentMarker?.tag?.run {
            val currentTag = this
            marker.tag.let {
                return currentTag == it
            }
        } ?: false
    }
}
