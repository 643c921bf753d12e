/*
 * Resumes a suspended caller with the list held in a Ref.ObjectRef, through a given continuation,
 * a FetchGeoJsonStep parent's continuation or a GeoJsonFetch's own.
 */
package jp.welverix.logic.map

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlin.coroutines.resume

fun resumeWithItems(continuation: Continuation<List<*>>, items: Ref.ObjectRef<List<*>?>) {
    // resumeWith(Result.success) resumes normally; a null element makes the cast throw before any
    // resume happens.
    continuation.resumeWith(Result.success(items.element as List<*>))
}

// Hands the collected items to the waiting caller; fails if none were collected
@Suppress("UNCHECKED_CAST")
internal fun <G> resumeWithItems(items: Ref.ObjectRef<List<G>?>, continuation: Continuation<List<G>>) {
    // Element type G is not checked at runtime.
    continuation.resume(items.element as List<G>)
}

/**
 * 取得済みの項目で、待機中の呼び出し元を再開する
 */
class ResumeWithItems(
    private val parent: FetchGeoJsonStep,
    private val items: Ref.ObjectRef<List<*>?>
) {
    operator fun invoke() { parent.continuation.resume(items.element as List<*>) }
}

internal fun GeoJsonFetch.resumeWithItems(items: Ref.ObjectRef<*>) {
    continuation.resume(items.element as List<*>)
}
