/*
 * Sealed base for request info, so subclasses are known at compile time.
 */
package jp.welverix.model

sealed class RequestInfo
