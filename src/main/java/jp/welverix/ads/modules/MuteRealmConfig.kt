/*
 * Describes the mute Realm: file mute.realm in a "mute" subfolder of
 * RealmWrapper.defaultDirectory, DIRECTORY store, schema version 0. Each read of module builds a
 * new MuteModule.
 */
package jp.welverix.ads.modules

import java.io.File

import jp.welverix.ads.infrastructure.realm.entites.MuteModule

class MuteRealmConfig : RealmConfig<MuteModule> {
    override val directoryPath: File get() = RealmWrapper.defaultDirectory.resolve("mute")
    override val store: RealmStore get() = RealmStore.DIRECTORY
    override val module: MuteModule get() = MuteModule()
    override val fileName: String get() = "mute.realm"
    override val schemaVersion: Long get() = 0L

}
