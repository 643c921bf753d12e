/*
 * Stands in for Realm's io.realm.RealmSchema: the classes (tables) of one store, by simple class
 * name. Classes created by a migration have no Java class and hold no rows.
 */
package io.realm;

import io.realm.exceptions.RealmException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RealmSchema {

    final Map<String, RealmObjectSchema> tables = new ConcurrentHashMap<>();
    private final ObjectStore store;

    RealmSchema(ObjectStore store) {
        this.store = store;
    }

    /** The class's schema, or null when the Realm has no such class. */
    public RealmObjectSchema get(String className) {
        return tables.get(className);
    }

    public RealmObjectSchema create(String className) {
        if (tables.containsKey(className)) {
            throw new IllegalArgumentException("the store already has a class named " + className);
        }
        RealmObjectSchema table = new RealmObjectSchema(store, className, null);
        tables.put(className, table);
        return table;
    }

    public void remove(String className) {
        RealmObjectSchema table = tables.get(className);
        if (table == null) {
            throw new IllegalArgumentException("no class named " + className + " to remove");
        }
        store.clear(table);
        tables.remove(className);
    }

    /** The table of a model class of this Realm's configuration. */
    RealmObjectSchema table(Class<?> clazz) {
        RealmObjectSchema table = tables.get(clazz.getSimpleName());
        if (table == null || table.javaClass != clazz) {
            throw new RealmException(clazz.getSimpleName() + " is not among the classes of this store");
        }
        return table;
    }

    /** Makes the model class a table of this Realm, unless it already is one. */
    void bind(Class<? extends RealmModel> clazz) {
        RealmObjectSchema table = tables.get(clazz.getSimpleName());
        if (table == null || table.javaClass != clazz) {
            tables.put(clazz.getSimpleName(), RealmObjectSchema.of(store, clazz));
        }
    }
}
