/*
 * Sealed root for the property payloads that map features carry, such as UserPostProperties.
 */
package jp.welverix.model.map

sealed class Properties
