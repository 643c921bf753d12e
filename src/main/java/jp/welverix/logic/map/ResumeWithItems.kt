package jp.welverix.logic.map

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref

fun resumeWithItems(continuation: Continuation<List<*>>, items: Ref.ObjectRef<List<*>?>) {
    // element must be set before this call; a null value makes the cast throw.
    continuation.resumeWith(Result.success(items.element as List<*>))
}
