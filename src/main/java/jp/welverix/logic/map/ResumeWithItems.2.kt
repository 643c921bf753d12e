package jp.welverix.logic.map

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

// Hands the collected items to the waiting caller; fails if none were collected
@Suppress("UNCHECKED_CAST")
internal fun <G> resumeWithItems(items: Ref.ObjectRef<List<G>?>, continuation: Continuation<List<G>>) {
    // A null element throws at this cast, before the continuation is resumed.
    continuation.resume(items.element as List<G>)
}
