/*
 * Loads all items of the requested GeoJSON type on the default dispatcher, logs how many arrived,
 * and resumes the given continuation with that list on the main dispatcher.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.model.map.IncidentGeoJSON
import jp.welverix.model.map.UserPostGeoJSON
import jp.welverix.util.L
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend inline fun <reified T> MapDataRepository.fetchAllItemsGeoJson(scope: CoroutineScope, continuation: Continuation<List<T>>) {

    // The loader is picked by the requested GeoJSON type
    val receivedItem: List<T> = when (T::class.java) {

        IncidentGeoJSON:: class.java -> withContext (Dispatchers.Default) { getIncidentItems() }
        FacilityGeoJSON::class.java -> withContext (Dispatchers.Default) { getFacilityItems() }
        UserPostGeoJSON::class.java -> withContext (Dispatchers.Default) { getUserAccidentItems() }
        else -> throw NoWhenBranchMatchedException()

    } as List<T>
    // The scope is used only for its class name in this log line.
    L.i("${scope.javaClass.simpleName} MapDataRepository fetch:${T::class.java.simpleName}#onResponse success all    ${receivedItem.size}")
    // The result is handed back on the main thread
    withContext(Dispatchers.Main) { continuation.resume(receivedItem) }
}
