/*
 * Stands in for Realm's io.realm.Realm: one opened Realm over the in-memory store of its
 * configuration's path. Writes need a transaction; the store allows one at a time.
 */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class Realm implements Closeable {

    static Context applicationContext;

    private final ObjectStore store;
    private boolean closed;
    private boolean writing;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(ObjectStore store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Realm.init was given no context");
        }
        Context application = context.getApplicationContext();
        applicationContext = application != null ? application : context;
    }

    /** Opens the configuration's store, migrating it first when its schema version is older. */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("Realm.getInstance needs a configuration");
        }
        return new Realm(ObjectStore.open(configuration));
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        store.beginWrite();
        writing = true;
    }

    public void commitTransaction() {
        checkOpen();
        store.commitWrite();
        writing = false;
    }

    /** Runs the transaction and commits it; if it throws, its changes are rolled back. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("executeTransaction was given no transaction");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (writing && store.inWrite()) {
                store.cancelWrite();
                writing = false;
            }
            throw e;
        }
    }

    /** A new row of a class without a primary key. */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkOpen();
        store.requireWrite();
        RealmObjectSchema table = store.schema.table(clazz);
        if (ObjectStore.primaryKey(clazz) != null) {
            throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' has a primary key; copy an object with its key set into the Realm instead.");
        }
        E object = ObjectStore.newObject(clazz);
        store.add(table, (RealmObject) object);
        return object;
    }

    /** Stores a copy of the object (and of the objects it refers to); a duplicate primary key throws. */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkOpen();
        return store.copy(object, false, new IdentityHashMap<>());
    }

    /** Like copyToRealm, but a row with the same primary key is overwritten. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkOpen();
        if (object != null && ObjectStore.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("copyToRealmOrUpdate needs a @PrimaryKey field, which " + object.getClass().getSimpleName() + " lacks");
        }
        return store.copy(object, true, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyToRealmOrUpdate(object));
        }
        return copies;
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    /** Inserts the object, overwriting a row with the same primary key if the class has one. */
    public void insertOrUpdate(RealmModel object) {
        checkOpen();
        store.copy(object, true, new IdentityHashMap<>());
    }

    /** A transaction this instance left open is rolled back. */
    @Override
    public void close() {
        if (writing && store.inWrite()) {
            store.cancelWrite();
        }
        writing = false;
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("this Realm is used after close()");
        }
    }
}
