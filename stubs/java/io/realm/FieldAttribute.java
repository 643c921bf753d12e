/*
 * Stands in for Realm's io.realm.FieldAttribute, used by RealmObjectSchema.addField in migrations.
 */
package io.realm;

public enum FieldAttribute {
    REQUIRED,
    PRIMARY_KEY
}
