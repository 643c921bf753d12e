/*
 * Lists the map categories and turns each into a localized label through string resources. It also
 * resolves a category from an ordinal, a server string or a cluster item. Lookups that match
 * nothing fall back to UNKNOWN, whose label is empty.
 */
package jp.welverix.model.map

import android.content.Context

import java.io.Serializable

import jp.welverix.R

enum class MapCategory: Serializable {
    CORONA_FACILITY,
    TRAFFIC_ACCIDENT,
    FIRE,
    INCIDENT,
    SUSPICIOUS,
    DANGEROUS_ANIMAL,
    ROAD_DAMAGE,
    FALLEN_TREE,
    LIQUEFACTION,
    RIVER_FLOOD,
    FLOOD,
    COLLAPSE,
    WATER_TROUBLE,
    POWER_TROUBLE,
    GAS_LEAK,
    LANDSLIDE,
    EMERGENCY_VEHICLE,
    UNKNOWN;

    fun name(context: Context): String {
        return when(this) {
            CORONA_FACILITY -> context.getString(R.string.map_category_filter_label_corona_facility)
            TRAFFIC_ACCIDENT -> context.getString(R.string.map_category_filter_label_traffic_accident)
            FIRE -> context.getString(R.string.map_category_filter_label_fire)
            INCIDENT -> context.getString(R.string.map_category_filter_label_incident)
            SUSPICIOUS -> context.getString(R.string.map_category_filter_label_suspicious)
            DANGEROUS_ANIMAL -> context.getString(R.string.map_category_filter_label_dangerous_animal)
            ROAD_DAMAGE -> context.getString(R.string.map_category_filter_label_road_damage)
            FALLEN_TREE -> context.getString(R.string.map_category_filter_label_fallen_tree)
            LIQUEFACTION -> context.getString(R.string.map_category_filter_label_liquefaction)
            RIVER_FLOOD -> context.getString(R.string.map_category_filter_label_river_flood)
            FLOOD -> context.getString(R.string.map_category_filter_label_flood)
            COLLAPSE -> context.getString(R.string.map_category_filter_label_collapse)
            WATER_TROUBLE -> context.getString(R.string.map_category_filter_label_water_trouble)
            POWER_TROUBLE -> context.getString(R.string.map_category_filter_label_power_trouble)
            GAS_LEAK -> context.getString(R.string.map_category_filter_label_gas_leak)
            LANDSLIDE -> context.getString(R.string.map_category_filter_label_landslide)
            EMERGENCY_VEHICLE -> context.getString(R.string.map_category_filter_label_emergency_vehicle)
            // UNKNOWN has no string resource, so it shows as an empty label.
            UNKNOWN -> ""
        }
    }

    companion object {
        /**
         * Matches on declaration order, so reordering the constants changes the results. For
         * example, 0 gives CORONA_FACILITY and 17 gives UNKNOWN, as does any negative or larger
         * number.
         */
        fun fromNumber(number: Int): MapCategory {
            return values().find { it.ordinal == number } ?: UNKNOWN
        }

        fun fromString(string: String?): MapCategory? {
            return values().find {
                // Upper-cases the input and turns hyphens into underscores, so "river-flood"
                // matches RIVER_FLOOD. A null input or a failed match yields UNKNOWN, so this
                // never actually returns null.
                it.name == string?.uppercase()?.replace("-", "_")
            } ?: UNKNOWN
        }

        /**
         * Incident and user-post items map their category string through fromString, while
         * facility items are always CORONA_FACILITY. No else branch is needed because
         * MapClusterItem is sealed.
         */
        fun fromItem(item: MapClusterItem) = when (item) {
            is IncidentFeatureClusterItem -> fromString(item.properties.category) ?: UNKNOWN
            is UserPostFeatureClusterItem -> fromString(item.properties.category) ?: UNKNOWN
            is FacilityFeatureClusterItem -> CORONA_FACILITY
        }
    }
}
