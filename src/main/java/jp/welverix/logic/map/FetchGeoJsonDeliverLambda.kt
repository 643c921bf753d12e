package jp.welverix.logic.map

import kotlin.jvm.internal.Ref

/**
 * 取得した items を listener に渡すラムダ。
 * items は invoke 時点で読み出す。
 */
internal class FetchGeoJsonDeliverLambda(
    private val listener: (List<Any>, Exception?) -> Unit,
    private val items: Ref.ObjectRef<*>,
) {
    operator fun invoke() {
        // Element is read at call time, so later assignments are delivered; it must hold a List.
        @Suppress("UNCHECKED_CAST")
        listener.invoke(items.element as List<Any>, null)
    }
}
