/*
 * Describes the frequency Realm: file frequency.realm in a "frequency" subfolder of
 * RealmWrapper.defaultDirectory, DIRECTORY store, schema version 0. Each property is a getter, so
 * every read of module builds a new FrequencyModule.
 */
package jp.welverix.ads.modules

import java.io.File

import jp.welverix.ads.infrastructure.realm.entites.FrequencyModule

internal class FrequencyRealmConfig : RealmConfig<FrequencyModule> {
    override val directoryPath: File get() = RealmWrapper.defaultDirectory.resolve("frequency")
    override val store: RealmStore get() = RealmStore.DIRECTORY
    override val module: FrequencyModule get() = FrequencyModule()
    override val fileName: String get() = "frequency.realm"
    override val schemaVersion: Long get() = 0L
}
