/*
 * Describes the ads Realm: file ad.realm in an "ads" subfolder of RealmWrapper.defaultDirectory,
 * IN_MEMORY store, schema version 0. Every read of module creates a new InMemoryModule.
 */
package jp.welverix.ads.modules

import java.io.File

import jp.welverix.ads.infrastructure.realm.entites.InMemoryModule

internal class InMemoryRealmConfig : RealmConfig<InMemoryModule> {
    override val directoryPath: File get() = RealmWrapper.defaultDirectory.resolve("ads")
    override val store: RealmStore get() = RealmStore.IN_MEMORY
    override val module: InMemoryModule get() = InMemoryModule()
    override val fileName: String get() = "ad.realm"
    override val schemaVersion: Long get() = 0L

}
