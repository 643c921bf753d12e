package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.model.map.IncidentGeoJSON
import jp.welverix.model.map.UserPostGeoJSON
import kotlin.NoWhenBranchMatchedException
import kotlin.coroutines.Continuation
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads user-post GeoJSON on the IO dispatcher, then hands the list to the store on the main
 * thread.
 */
class FetchGeoJsonInlined6 internal constructor(
    private val repository: MapDataRepository,
    private val continuationInlined: Continuation<Unit>
) {
    /**
     * Must be assigned before fetch(); reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var scope: CoroutineScope

    suspend fun fetch() {
        val coroutineScope = scope
        // The type is fixed, so only the UserPostGeoJSON branch runs; any unlisted class throws
        // NoWhenBranchMatchedException.
        val type: KClass<*> = UserPostGeoJSON::class
        val list = when (type) {
            IncidentGeoJSON::class -> withContext(Dispatchers.IO) {
                FetchGeoJsonIncident(this@FetchGeoJsonInlined6).invoke()
            }
            FacilityGeoJSON::class -> withContext(Dispatchers.IO) {
                FetchGeoJsonFacility(this@FetchGeoJsonInlined6).invoke()
            }
            UserPostGeoJSON::class -> withContext(Dispatchers.IO) {
                FetchGeoJsonUserPost(this@FetchGeoJsonInlined6).invoke()
            }
            else -> throw NoWhenBranchMatchedException()
        } as List<UserPostGeoJSON>
        // Success message; it is built but not written anywhere
        StringBuilder()
            .append(coroutineScope.javaClass.simpleName)
            .append(" MapDataRepository fetch:")
            .append(UserPostGeoJSON::class.java.simpleName)
            .append("#onResponse success all    ")
            .append(list.size)
        // The store step starts only after the IO fetch has returned, and it runs on Main.
        withContext(Dispatchers.Main) {
            FetchGeoJsonStore(this@FetchGeoJsonInlined6, list).invoke()
        }
    }

}
