/*
 * Turns an uncaught exception from a stats fetch into a null result for the caller's callback,
 * which matches the null given for an unsuccessful response.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.MapStats

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

public class MapDataRepositoryFetchStatsExceptionHandler(repository: MapDataRepository, callback: suspend (MapStats?) -> Unit) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

	private val repository: MapDataRepository

	private val callback: suspend (MapStats?) -> Unit

	init {
		this.repository = repository
		this.callback = callback
	}

	// On failure the callback is told on the main thread that no stats are available.
	public override fun handleException(context: CoroutineContext, exception: Throwable) {
		// A new coroutine on the repository's scope is needed, since the failed coroutine can no
		// longer deliver a result.
		repository.scope.launch(Dispatchers.Main) {
			callback(null)
		}
	}

}
