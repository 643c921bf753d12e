/*
 * Supplies info window contents for map markers by reading the MapClusterItem stored in each
 * marker's tag. Only user posts get custom contents: a humanized time since posting and a category
 * label. Both go into one inflated view that is reused for every marker. Facility and incident
 * items, and categories other than emergency vehicle, return null so the map shows its default
 * contents. getInfoWindow returns null, so the default frame wraps these contents.
 */
package jp.welverix.logic.map

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.model.Marker

import jp.welverix.R
import jp.welverix.model.map.FacilityFeatureClusterItem
import jp.welverix.model.map.IncidentFeatureClusterItem
import jp.welverix.model.map.MapCategory
import jp.welverix.model.map.MapClusterItem
import jp.welverix.model.map.UserPostFeatureClusterItem
import jp.welverix.util.L
import jp.welverix.util.StringUtils

import org.joda.time.DateTime

class CustomInfoWindowAdapter(private val context: Context) : GoogleMap.InfoWindowAdapter {
    private val contentsView: View = LayoutInflater.from(context).inflate(R.layout.view_info_contents, null)
    private val textTitle: TextView
    private val textSnippet: TextView

    override fun getInfoContents(marker: Marker): View? {
        L.d("marker = ${marker.title}")
        // The tag must hold a MapClusterItem. A null tag or any other type makes this cast throw.
        when (val mapClusterItem = marker.tag as MapClusterItem) {
            is FacilityFeatureClusterItem,
            is IncidentFeatureClusterItem -> {
                return null
            }
            is UserPostFeatureClusterItem -> {
                // 投稿日時の表示
                textTitle.text = StringUtils.formatHumanizedDiff(
                    start = (DateTime(mapClusterItem.properties.timestamp.toLong() * 1000)).millis,
                    end = DateTime.now().millis
                )
                // カテゴリの表示
                textSnippet.text = when (MapCategory.fromString(mapClusterItem.properties.category)) {
                    // The else branch returns null from getInfoContents itself. textTitle has
                    // already been changed by then, but the view is not shown.
                    MapCategory.EMERGENCY_VEHICLE -> context.getString(R.string.map_user_post_category_emergency_vehicle)
                    else -> return null
                }
            }
        }
        // The same view instance is returned for every user post, filled with that marker's
        // values.
        return contentsView
    }

    override fun getInfoWindow(marker: Marker): View? {
        // nullを返してデフォルトの情報枠を使う
        L.d("marker = ${marker.title}")
        return null
    }

    /**
     * Binds the two text views once; getInfoContents only overwrites their text.
     */
    init {
        textTitle = contentsView.findViewById(R.id.text_title)!!
        textSnippet = contentsView.findViewById(R.id.text_snippet)!!
    }
}
