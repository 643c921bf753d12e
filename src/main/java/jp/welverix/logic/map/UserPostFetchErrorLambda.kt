package jp.welverix.logic.map

import jp.welverix.model.map.IncidentGeoJSON
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal suspend fun UserPostFetchErrorLambda(
    throwable: Throwable,
    continuation: Continuation<List<IncidentGeoJSON>>
) {
    // The error is built but not passed on; the caller only receives an empty list.
    Exception(throwable.message, throwable)
    // Resuming with an empty list makes the suspended caller return normally instead of throwing.
    continuation.resume(listOf())
}
