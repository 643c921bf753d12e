/*
 * Draws every map item as its own marker, never as a grouped cluster, using an icon rendered from
 * an inflated layout. Each item is cast to FacilityFeatureClusterItem. Its report count and age
 * choose the tint, 10 or more reports choose the larger heart drawable, and the count is written
 * into the label. IconGenerator then renders the shared view to a bitmap. One imageView and one
 * textView are reused for every marker, so each icon must be made right after they are set.
 */
package jp.welverix.logic.map

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt

import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.model.BitmapDescriptorFactory
import com.google.android.libraries.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator

import java.text.SimpleDateFormat
import java.util.Date

import jp.welverix.R
import jp.welverix.model.map.FacilityFeatureClusterItem
import jp.welverix.model.map.MapClusterItem

class CustomClusterRenderer(
    private val context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager<MapClusterItem>
) : DefaultClusterRenderer<MapClusterItem>(context, map, clusterManager) {
    private val iconGenerator = IconGenerator(context)
    private val imageView: ImageView
    private val textView: TextView
    /**
     * Returning false for every cluster makes the manager draw each grouped item as a separate
     * marker.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<MapClusterItem>): Boolean {
        return false
    }

    override fun onBeforeClusterItemRendered(
        item: MapClusterItem,
        markerOptions: MarkerOptions
    ) {
        // Any other MapClusterItem type makes this cast throw ClassCastException.
        val facilityFeatureClusterItem = item as FacilityFeatureClusterItem
        val isOldFacility = isOldFacility(facilityFeatureClusterItem)
        // 種別毎の背景の設定
        @ColorInt val tintColor =
            if (facilityFeatureClusterItem.properties.reports in 0..1) {
                if (isOldFacility) {
                    Color.rgb(0xfe, 0xe7, 0xb0)
                } else {
                    context.getColor(R.color.breaking_orange)
                }
            } else {
                if (isOldFacility) {
                    Color.rgb(0xfd, 0xb2, 0xa3)
                } else {
                    context.getColor(R.color.breaking_red)
                }
            }
        // A null count is treated as 0 and gets the small icon. A count of exactly 10 already gets
        // the 72 drawable.
        if ((facilityFeatureClusterItem.properties.reports ?: 0) >= 10) {
            imageView.setImageResource(R.drawable.ic_baseline_favorite_72)
        } else {
            imageView.setImageResource(R.drawable.ic_baseline_favorite_24)
        }
        imageView.drawable.setTint(tintColor)
        textView.text = "${facilityFeatureClusterItem.properties.reports}"

        // makeIcon renders the shared view as it is now, so this call must follow the image, tint
        // and text updates above.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()))
    }

    /**
     * Ages firstRelease when present, otherwise lastEdited. Integer division counts whole days
     * only: 13 days 23 hours gives 13 (not old), and 14 days gives 14 (old). A future date gives a
     * negative age and counts as not old.
     */
    private fun isOldFacility(item: FacilityFeatureClusterItem): Boolean {
        val firstRelease = item.properties.firstRelease
        val lastEdited = item.properties.lastEdited
        // デフォルトは古くない
        // 2週間以上経過していれば古い判定とする
        if (firstRelease == null) {
            if ((Date().time - lastEdited.time) / 1000 / 60 / 60 / 24 >= 14) {
                return true
            }
        } else {
            if ((Date().time - firstRelease.time) / 1000 / 60 / 60 / 24 >= 14) {
                return true
            }
        }
        return false
    }

    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

    init {
        // A null background leaves only the inflated layout in the rendered icon.
        iconGenerator.setBackground(null)
        val view = View.inflate(context, R.layout.view_map_marker, null)
        imageView = view.findViewById(R.id.image_marker)!!
        textView = view.findViewById(R.id.text_facility_count)!!
        iconGenerator.setContentView(view)
    }
}
