/*
 * Resumes a waiting caller with an empty list after a failed fetch.
 */
package jp.welverix.logic.map

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal fun incidentFailureResult(continuation: Continuation<List<Nothing>>) {
    continuation.resume(emptyList())
}
