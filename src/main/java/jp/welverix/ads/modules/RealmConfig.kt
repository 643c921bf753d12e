/*
 * The settings one Realm needs: folder, file name, schema version, module of type T and store
 * kind.
 */
package jp.welverix.ads.modules

import java.io.File

interface RealmConfig<T : Any> {
    val directoryPath: File
    val fileName: String
    val schemaVersion: Long
    val module: T
    val store : RealmStore
}
