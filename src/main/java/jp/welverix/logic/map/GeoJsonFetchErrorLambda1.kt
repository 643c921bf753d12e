/*
 * Gives the listener an empty list and a new Exception that keeps the failure's message and cause.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.IncidentGeoJSON

internal suspend fun GeoJsonFetchErrorLambda1(
    throwable: Throwable,
    listener: (List<IncidentGeoJSON>, Exception) -> Unit
) {
    listener(listOf(), Exception(throwable.message, throwable))
}
