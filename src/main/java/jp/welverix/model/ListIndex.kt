/*
 * Empty marker interface; it declares no members, only a shared supertype.
 */
package jp.welverix.model

interface ListIndex
