/*
 * Stands in for Realm's io.realm.RealmObject: base class of the stored classes. An object is
 * managed while it is a row of an in-memory store (see ObjectStore).
 */
package io.realm;

public abstract class RealmObject implements RealmModel {

    /** The store holding this object as a row; null while unmanaged or after deletion. */
    transient ObjectStore store;

    /** Removes this row from its Realm; needs a write transaction. */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalArgumentException("deleteFromRealm on an object no Realm holds");
        }
        store.delete(this);
    }
}
