package jp.welverix.logic.map

import jp.welverix.model.map.MapStats

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

public class MapDataRepositoryFetchStats1(
	private val repository: MapDataRepository,
	private val prefectureCode: Int,
	private val callback: suspend (MapStats?) -> Unit
) {

	suspend fun invoke(scope: CoroutineScope) {
		// Failures thrown here propagate out of invoke rather than reaching the callback.
		val response = repository.client.fetchStats(prefectureCode)
		if (response.isSuccessful) {
			// A successful response with an empty body passes null to the callback.
			val stats = response.body()
			withContext(Dispatchers.Main) {
				callback(stats)
			}
		} else {
			// The error body is read but not otherwise used.
			response.errorBody()?.string()
			withContext(Dispatchers.Main) {
				callback(null)
			}
		}
	}

}
