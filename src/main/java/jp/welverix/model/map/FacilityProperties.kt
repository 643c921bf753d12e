/*
 * Gson model of a facility's GeoJSON properties. The feature item reads name and lastEdited
 * without null checks, for its title and its z-index.
 */
package jp.welverix.model.map

import com.google.gson.annotations.SerializedName
import java.util.Date

data class FacilityProperties(
        @SerializedName("address") val address: String,
        @SerializedName("disinfected") val disinfected: Boolean,
        @SerializedName("first_checked") val firstChecked: Date?,
        @SerializedName("first_release") val firstRelease: Date?,
        @SerializedName("last_edited") val lastEdited: Date,
        @SerializedName("name") val name: String,
        @SerializedName("reports") val reports: Int?,
        @SerializedName("is_cluster") val isCluster: Boolean,
        @SerializedName("is_recent") val isRecent: Boolean,
        @SerializedName("is_badge") val isBadge: Boolean
) : Properties()
