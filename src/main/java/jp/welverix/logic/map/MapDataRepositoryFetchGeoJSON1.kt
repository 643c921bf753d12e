package jp.welverix.logic.map

import kotlinx.coroutines.CoroutineScope

public class MapDataRepositoryFetchGeoJSON1<G>(
	private val repository: MapDataRepository,
	private val listener: suspend (List<G>) -> Unit
) {

	suspend fun invoke(scope: CoroutineScope) {
		// Fails before any data is fetched or handed to the listener.
		throw NullPointerException()
	}

}
