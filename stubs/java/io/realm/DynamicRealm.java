/*
 * Stands in for Realm's io.realm.DynamicRealm: the store as a migration sees it, by class name.
 */
package io.realm;

public class DynamicRealm {

    private final ObjectStore store;

    DynamicRealm(ObjectStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return store.schema;
    }

    /** Deletes every row of the class. */
    public void delete(String className) {
        RealmObjectSchema table = store.schema.get(className);
        if (table == null) {
            throw new IllegalArgumentException("no class named " + className + " in this store");
        }
        store.clear(table);
    }
}
