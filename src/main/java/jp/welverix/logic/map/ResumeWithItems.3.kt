package jp.welverix.logic.map

import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

/**
 * 取得済みの項目で、待機中の呼び出し元を再開する
 */
class ResumeWithItems(
    private val parent: FetchGeoJsonStep,
    private val items: Ref.ObjectRef<List<*>?>
) {
    /**
     * The cast throws if items.element is still null when this runs.
     */
    operator fun invoke() { parent.continuation.resume(items.element as List<*>) }
}
