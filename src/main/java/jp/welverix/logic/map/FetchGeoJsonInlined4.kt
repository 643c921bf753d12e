/*
 * Suspends the caller while a coroutine on the repository's scope picks a loader by the reified
 * type G, runs it on the IO dispatcher, logs the item count and resumes on Main with the list. Any
 * exception is sent to geoJSONExceptionHandler, which resumes the caller with an empty list.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.model.map.IncidentGeoJSON
import jp.welverix.model.map.UserPostGeoJSON
import jp.welverix.util.L
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * [G] の GeoJSON を IO スレッドで取得し、メインスレッドで返す（失敗時は空リスト）
 */
internal suspend inline fun <reified G : Any>
        /**
         * suspendCoroutine ties the launched job to this call, so the caller stays suspended until
         * either the success path or the handler resumes it.
         */
        MapDataRepository.fetchGeoJSON(): List<G> = suspendCoroutine { continuation ->
    scope.launch(geoJSONExceptionHandler(continuation)) {
        // The loader is chosen by comparing G's runtime class, so any other type throws and the
        // caller ends up with an empty list.
        val items: List<G> = when (G::class) {
            IncidentGeoJSON::class -> withContext(Dispatchers.IO) { fetchIncidentBodies(this@fetchGeoJSON) }
            FacilityGeoJSON::class -> withContext(Dispatchers.IO) { loadFacilities() }
            UserPostGeoJSON::class -> withContext(Dispatchers.IO) { loadUserPosts() }
            else -> throw NoWhenBranchMatchedException()
        } as List<G>
        L.d("${javaClass.simpleName} MapDataRepository fetch:${G::class.java}#onResponse success all    ${items.size}")
        withContext(Dispatchers.Main) { continuation.resume(items) }
    }
}
