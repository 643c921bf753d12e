/*
 * The two storage kinds a RealmConfig can select through its store property.
 */
package jp.welverix.ads.modules

enum class RealmStore {
    DIRECTORY, IN_MEMORY
}
