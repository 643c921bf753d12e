/*
 * Common contract for the enum keys, whose keyName is the GraphQL variable name written into the
 * JSON.
 */
package jp.welverix.model.graphql

interface Key {
    val keyName: String
}
