/*
 * Upgrades the Realm schema from version 0 by adding the string fields backgroundURL and hexColor
 * to RealmNewsTab and filling them with empty strings in existing rows; other old versions pass
 * through unchanged.
 */
package jp.welverix.logic.tab

import io.realm.DynamicRealm
import io.realm.RealmMigration
import io.realm.RealmSchema
import jp.welverix.util.L

class NewsTabModuleMigration: RealmMigration {

    override fun migrate(dynamicRealm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        L.d("Realm Migration")
        val schema = dynamicRealm.schema

        if (0L == oldVersion) {
            addBackgroundImage(schema)
        }
    }

    private fun addBackgroundImage(config: RealmSchema) {
        L.d("background change")
        val obj = config.get("RealmNewsTab")
        obj.addField("backgroundURL", String::class.java)
                .transform { obj -> obj.set("backgroundURL","") }
        obj.addField("hexColor", String::class.java)
                .transform { obj -> obj.set("hexColor","")
        }
    }

    /**
     * Any RealmMigration instance counts as equal to this one.
     */
    override fun equals(o: Any?): Boolean {
        return o is RealmMigration
    }
}
