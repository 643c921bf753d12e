/*
 * Describes the log Realm: file log.realm in a "log" subfolder of RealmWrapper.defaultDirectory,
 * DIRECTORY store, schema version 0. LogSender opens it both to read logs and to delete sent ones.
 */
package jp.welverix.ads.modules

import java.io.File

import jp.welverix.ads.infrastructure.realm.entites.LogModule

class LogRealmConfig : RealmConfig<LogModule> {
    override val directoryPath: File get() = RealmWrapper.defaultDirectory.resolve("log")
    override val store: RealmStore get() = RealmStore.DIRECTORY
    override val module: LogModule get() = LogModule()
    override val fileName: String get() = "log.realm"
    override val schemaVersion: Long get() = 0L
}
