package jp.welverix.logic.map

import jp.welverix.model.map.UserPostGeoJSON
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Delivers an empty list to [continuation] after a failed fetch.
 */
suspend fun geoJsonFailureResume(throwable: Throwable, continuation: Continuation<List<UserPostGeoJSON>>) {
    // An empty list means the caller sees "no posts" rather than an exception.
    val geoJsonListShape = listOf<UserPostGeoJSON>()
    // Wrapped but not thrown; the caller gets the empty list instead.
    Exception(throwable.message, throwable)
    continuation.resume(geoJsonListShape)
}
