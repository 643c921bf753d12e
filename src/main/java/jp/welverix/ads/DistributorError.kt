/*
 * An Error whose message is chosen by its ErrorType.
 */
package jp.welverix.ads

class DistributorError internal constructor(
        val errorType: ErrorType
): Error() {
    override fun getLocalizedMessage(): String =
        when(errorType) {
            ErrorType.NOT_FOUND_ADS -> "All ads already fill."
        }
}
