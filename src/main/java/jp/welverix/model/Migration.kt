/*
 * Moves a Realm database's schema forward from its stored version to 19, one version step at a
 * time, working on the untyped schema of a DynamicRealm. migrate keeps a running version and runs
 * each step whose source version matches it. Steps therefore always apply in ascending order, and
 * each can rely on classes created by earlier ones, such as RealmTab existing before RealmPush
 * links to it. Most steps add, remove or rename fields on RealmArticle and RealmPush. A few empty
 * a class before tightening a field, and the last ones remove RealmChannel and RealmPush outright.
 */
package jp.welverix.model

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration
import io.realm.RealmSchema
import java.util.Date
import jp.welverix.util.L

class Migration : RealmMigration {

    /**
     * ov is bumped after each step, so the next if sees the new value and the steps chain. For
     * example, oldVersion 16 runs the 16 to 17, 17 to 18 and 18 to 19 steps and nothing earlier.
     * newVersion is not read, so the target is fixed by the last block here, and a version above
     * 18 matches no block and changes nothing.
     */
    override fun migrate(dynamicRealm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        var ov = oldVersion
        val schema = dynamicRealm.schema

        // Migrate 0 to 1
        if (ov == 0L) {
            addFieldsForTopic(schema)
            ov++
        }

        // Migrate 1 to 2
        if (ov == 1L) {
            addAreaField(schema)
            ov++
        }

        // Migrate 2 to 3
        if (ov == 2L) {
            addTab(schema)
            ov++
        }

        // Migrate 3 to 4
        if (ov == 3L) {
            addFieldsForMobile(schema)
            ov++
        }

        // Migrate 4 to 5
        if (ov == 4L) {
            addTableForNotification(schema)
            ov++
        }

        // Migrate 5 to 6
        if (ov == 5L) {
            removeTweetedAtField(schema)
            ov++
        }

        // Migrate 6 to 7
        if (ov == 6L) {
            addFieldForPush(schema)
            ov++
        }

        // Migrate 7 to 8
        if (ov == 7L) {
            addFieldForPushWithImage(schema)
            ov++
        }

        // Migrate 8 to 9
        if (ov == 8L) {
            removeNonUseAndAddFieldForTrainField(schema)
            ov++
        }

        // Migrate 9 to 10
        if (ov == 9L) {
            renameTitleForScheduleNotification(schema)
            ov++
        }

        // Migrate 10 to 11
        if (ov == 10L) {
            removeChannelsAtField(schema)
            ov++
        }

        // Migrate 11 to 12
        if (ov == 11L) {
            renameAuthorToPublisher(schema)
            ov++
        }

        // Migrate 12 to 13
        if (ov == 12L) {
            dropRealmChannel(schema)
            ov++
        }

        // Migrate 13 to 14
        if (ov == 13L) {
            deleteDataRealmTopic(dynamicRealm, schema)
            ov++
        }

        // Migrate 14 to 15
        if (ov == 14L) {
            deleteDataRealmPush(dynamicRealm)
            ov++
        }

        // Migrate 15 to 16
        if (ov == 15L) {
            changeRealmPushNonNull(dynamicRealm, schema)
            ov++
        }

        // Migrate 16 to 17
        if (ov == 16L) {
            addNativeComponentForPush(dynamicRealm, schema)
            ov++
        }

        // Migrate 17 to 18
        if (ov == 17L) {
            addNativeTypeParameterForPush(dynamicRealm, schema)
            ov++
        }

        // Migrate 18 to 19
        if (ov == 18L) {
            // Last step, so nothing reads ov afterward and it is not advanced.
            dropRealmPush(schema)
        }
    }

    /**
     * Any two Migration instances compare equal, since the class holds no state.
     */
    override fun equals(other: Any?): Boolean {
        return other is Migration
    }

    private fun addFieldsForTopic(schema: RealmSchema) {
        L.v()
        val realmArticle = schema["RealmArticle"]

        realmArticle.addField("isTopic", Boolean::class.java, FieldAttribute.REQUIRED)
        realmArticle.addField("thumbnailWidth", Int::class.java, FieldAttribute.REQUIRED)
        realmArticle.addField("thumbnailHeight", Int::class.java, FieldAttribute.REQUIRED)
    }

    private fun addAreaField(schema: RealmSchema) {
        L.v()
        val realmArticle = schema["RealmArticle"]

        // RealmArea here and RealmTab in addTab each use their number field as primary key, and
        // articles refer to them through lists rather than storing codes directly.
        val realmArea = schema.create("RealmArea")
        realmArea.addField("code", Int::class.java, FieldAttribute.PRIMARY_KEY)
        realmArticle.addRealmListField("areas", realmArea)
    }

    private fun addTab(schema: RealmSchema) {
        L.v()
        val realmArticle = schema["RealmArticle"]

        val realmTab = schema.create("RealmTab")
        realmTab.addField("number", Int::class.java, FieldAttribute.PRIMARY_KEY)
        realmArticle.addRealmListField("tabs", realmTab)
    }

    private fun addFieldsForMobile(schema: RealmSchema) {
        L.v()
        val realmArticle = schema["RealmArticle"]

        realmArticle.addField("mobileUrl", String::class.java)
        realmArticle.addField("isDeleted", Boolean::class.java, FieldAttribute.REQUIRED)
    }

    /**
     * Reads RealmTab, so it must run after addTab; the RealmChannel created here is removed again
     * by dropRealmChannel.
     */
    private fun addTableForNotification(schema: RealmSchema) {
        L.v()
        val realmTab = schema["RealmTab"]

        val realmChannel = schema.create("RealmChannel")
        realmChannel.addField("name", String::class.java, FieldAttribute.PRIMARY_KEY)

        val realmPush = schema.create("RealmPush")
        realmPush.addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
        realmPush.addField("type", String::class.java)
        realmPush.addField("title", String::class.java)
        realmPush.addField("mobileUrl", String::class.java)
        realmPush.addField("url", String::class.java)
        realmPush.addField("receivedAt", Date::class.java)

        realmPush.addRealmListField("channels", realmChannel)
        realmPush.addRealmListField("tabs", realmTab)
    }

    private fun removeTweetedAtField(schema: RealmSchema) {
        L.v()
        schema[ "RealmArticle"].removeField("tweetedAt")
    }

    private fun addFieldForPush(schema: RealmSchema) {
        L.v()

        // The RealmTopic created here is later emptied by deleteDataRealmTopic.
        val realmTopic = schema.create("RealmTopic")
        realmTopic.addField("name", String::class.java, FieldAttribute.PRIMARY_KEY)

        val realmPush = schema["RealmPush"]
        realmPush.addField("priority", Int::class.java)
        realmPush.addRealmListField("topics", realmTopic)

    }

    private fun addFieldForPushWithImage(schema: RealmSchema) {
        L.v()
        val realmPush = schema["RealmPush"]
        realmPush.addField("imageUrl", String::class.java)
    }

    private fun removeNonUseAndAddFieldForTrainField(schema: RealmSchema) {
        L.v()
        val realmArticle = schema["RealmArticle"]

        realmArticle.removeField("tweetDescription")
        realmArticle.removeField("favicon")
        realmArticle.removeField("priority")

        realmArticle.addField("trainCode", Int::class.java)
        realmArticle.addField("status", String::class.java)
        realmArticle.addField("publishedAt", Date::class.java)

        val realmPush = schema["RealmPush"]
        realmPush.addField("description", String::class.java)
        realmPush.addField("sentAt", Date::class.java)

        // Copies each existing push's receivedAt into the new sentAt before receivedAt is removed
        // on the next line; reversing the two would drop the stored dates.
        realmPush.transform { obj ->
            obj.setDate("sentAt", obj.getDate("receivedAt"))
        }
        realmPush.removeField("receivedAt")
    }

    private fun renameTitleForScheduleNotification(schema: RealmSchema) {
        L.v()
        val realmPush = schema["RealmPush"]
        // The old title values stay on each row under the name message, and the re-added title
        // holds no value for existing rows.
        realmPush.renameField("title", "message")
        realmPush.addField("title", String::class.java)
    }

    private fun removeChannelsAtField(schema: RealmSchema) {
        L.v()
        schema["RealmPush"].removeField("channels")
    }

    private fun renameAuthorToPublisher(schema: RealmSchema) {
        L.v()
        val realmArticle = schema["RealmArticle"]
        realmArticle.renameField("author", "publisher")
    }

    private fun dropRealmChannel(schema: RealmSchema) {
        L.v()
        schema.remove("RealmChannel")
    }

    private fun deleteDataRealmTopic(realm: DynamicRealm, schema: RealmSchema) {
        L.v()

        val realmTopic = schema["RealmTopic"]
        // Deletes every RealmTopic row before name is made non-nullable, so the change applies to
        // an empty class; the isNullable check skips the call when name is already non-nullable.
        realm.delete("RealmTopic")

        realmTopic.apply {
            if (isNullable("name")) {
                setNullable("name", false)
            }
        }
    }

    private fun deleteDataRealmPush(realm: DynamicRealm) {
        L.v()
        // Removes every push row and leaves the schema as it is.
        realm.delete("RealmPush")
    }

    private fun changeRealmPushNonNull(realm: DynamicRealm, schema: RealmSchema) {
        L.v()

        val realmPush = schema["RealmPush"]
        // Same order as for RealmTopic: all push rows go first, then id becomes non-nullable only
        // if it is still nullable.
        realm.delete("RealmPush")

        realmPush.apply {
            if (isNullable("id")) {
                setNullable("id", false)
            }
        }
    }

    private fun addNativeComponentForPush(realm: DynamicRealm, schema: RealmSchema) {
        L.v()

        // The two string fields are nullable, since they are added without REQUIRED.
        schema["RealmPush"].apply {
            addField("publisher", String::class.java)
            addField("isNative", Boolean::class.java)
            addField("headerImageUrl", String::class.java)
        }
    }

    private fun addNativeTypeParameterForPush(realm: DynamicRealm, schema: RealmSchema) {
        L.v()
        schema["RealmPush"].addField("nativeType", String::class.java)
    }

    private fun dropRealmPush(schema: RealmSchema) {
        L.v()
        // Removes the RealmPush class along with every field added to it by earlier steps. Those
        // steps still run first for older databases, because each block only sees the version left
        // by the one before.
        schema.remove("RealmPush")
    }
}
