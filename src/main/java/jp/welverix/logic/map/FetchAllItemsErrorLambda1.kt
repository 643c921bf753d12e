/*
 * Passes an empty list and the wrapped failure to the listener.
 */
package jp.welverix.logic.map

internal fun <T> fetchAllItemsErrorLambda1(
    throwable: Throwable,
    handler: FetchAllItemsExceptionHandler1<T>
) {
    handler.listener(emptyList(), Exception(throwable.message, throwable))
}
