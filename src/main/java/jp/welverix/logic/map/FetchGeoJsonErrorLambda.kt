/*
 * Reports a failure to the handler's listener as an empty list plus a new Exception that wraps the
 * throwable and reuses its message.
 */
package jp.welverix.logic.map

/**
 * 例外発生時に空リストとエラーを listener に通知するラムダ。
 */
internal class FetchGeoJsonErrorLambda(
    private val throwable: Throwable,
    private val handler: FetchGeoJsonExceptionHandler,
) {
    operator fun invoke() {
        handler.listener.invoke(
            emptyList(),
            Exception(throwable.message, throwable),
        )
    }
}
