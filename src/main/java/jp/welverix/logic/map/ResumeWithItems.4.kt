package jp.welverix.logic.map

import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

internal fun GeoJsonFetch.resumeWithItems(items: Ref.ObjectRef<*>) {
    // The cast throws unless element holds a non-null List.
    continuation.resume(items.element as List<*>)
}
