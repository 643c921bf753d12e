/*
 * Error kinds that DistributorError turns into messages.
 */
package jp.welverix.ads

enum class ErrorType {
    NOT_FOUND_ADS
}
