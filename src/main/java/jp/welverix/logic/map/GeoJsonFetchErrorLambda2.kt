/*
 * Gives the listener an empty list and a new Exception that keeps the failure's message and cause.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON

internal suspend fun GeoJsonFetchErrorLambda2(
    throwable: Throwable,
    listener: (List<FacilityGeoJSON>, Exception) -> Unit
) {
    listener(listOf(), Exception(throwable.message, throwable))
}
