/*
 * Describes a bundled Realm database. Implementers supply the file name, module, schema version
 * and migration, and getConfig combines them into the configuration that getRealm opens.
 */
package jp.welverix.logic

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmMigration
import io.realm.RealmObject

interface RealmBuiltInModuleManager<T: RealmObject> {

    fun createIfNeeded()

    fun createData(realm: Realm)

    val fileName: String

    fun getConfig(): RealmConfiguration {
        val builder = RealmConfiguration.Builder()
        builder.name(fileName)
        builder.modules(module)
        builder.schemaVersion(schemaVersion)
        builder.migration(migration)
        return builder.build()
    }

    fun getRealm(): Realm {
        // Each call opens a Realm instance that the caller must close.
        return Realm.getInstance(getConfig())
    }

    val schemaVersion: Long

    val module: Any

    val migration: RealmMigration

    fun instantSearch(realm: Realm, limit: Int = -1, keyword: String = ""): List<T>
}
