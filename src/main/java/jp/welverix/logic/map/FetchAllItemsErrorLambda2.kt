/*
 * Passes an empty list and the wrapped failure to the listener.
 */
package jp.welverix.logic.map

internal fun <T> fetchAllItemsErrorLambda2(
    throwable: Throwable,
    handler: FetchAllItemsExceptionHandler2<T>
) {
    handler.listener(emptyList(), Exception(throwable.message, throwable))
}
