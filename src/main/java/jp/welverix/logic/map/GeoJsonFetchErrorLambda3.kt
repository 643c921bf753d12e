/*
 * Gives the listener an empty list and a new Exception that keeps the failure's message and cause.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.UserPostGeoJSON

internal suspend fun GeoJsonFetchErrorLambda3(
    throwable: Throwable,
    listener: (List<UserPostGeoJSON>, Exception) -> Unit
) {
    listener(listOf(), Exception(throwable.message, throwable))
}
