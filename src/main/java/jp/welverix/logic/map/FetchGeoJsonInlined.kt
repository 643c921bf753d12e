/*
 * Runs one of three page fetchers in a detached coroutine, chosen by the reified type argument,
 * and resumes the suspended caller with either the combined list or an empty list.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.model.map.IncidentGeoJSON
import jp.welverix.model.map.UserPostGeoJSON
import jp.welverix.util.L
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

// Loads the pages for the requested GeoJSON type on IO and hands the result back on Main.
internal suspend inline fun <reified G> MapDataRepository.fetchGeoJSON(): List<G> =
        suspendCoroutine { continuation ->
                GlobalScope.launch {
                        val result = try {
                                 // Types are matched by exact class, and any other type throws
                                 // into the catch below.
                                 when (G::class) {
                                        IncidentGeoJSON::class -> withContext(Dispatchers.IO) { fetchIncidentPages() }
                                        // Here this is the withContext scope, so the page requests
                                        // run as its children and all finish before it returns.
                                        FacilityGeoJSON::class -> withContext(Dispatchers.IO) { fetchFacilityPages(this) }
                                        UserPostGeoJSON::class -> withContext(Dispatchers.IO) { fetchUserPostPages(this) }
                                        else -> throw NoWhenBranchMatchedException()
                                } as List<G>
                        } catch (e: Exception) {
                                // Any failure, including one failed page, resumes the caller with
                                // an empty list, not a partial one.
                                withContext(Dispatchers.Main) { continuation.resume(emptyList()) }
                                return@launch
                        }

                        L.d("$this MapDataRepository fetch:${G::class.java}#onResponse success all    ${result.size}")

                        withContext(Dispatchers.Main) { continuation.resume(result) }
                }
        }
