/*
 * Hands a held throwable to the handler's listener, wrapped in an Exception, with no results.
 */
package jp.welverix.logic.map

class ErrorListenerCall3 internal constructor(
    private val throwable: Throwable,
    private val handler: ExceptionHandler3<*>
) {
    fun report() {
        handler.listener.invoke(emptyList(), Exception(throwable.message, throwable))
    }
}
