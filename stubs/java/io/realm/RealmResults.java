/*
 * Stands in for Realm's io.realm.RealmResults: the rows a query found, as a read-only list.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final ObjectStore store;
    private final List<E> items;

    RealmResults(ObjectStore store, List<E> items) {
        this.store = store;
        this.items = items;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Deletes every row in these results from the Realm; false when there was none. Needs a transaction. */
    public boolean deleteAllFromRealm() {
        store.requireWrite();
        if (items.isEmpty()) {
            return false;
        }
        for (E item : items) {
            RealmObject row = (RealmObject) item;
            if (row.store == store) {
                store.delete(row);
            }
        }
        items.clear();
        return true;
    }
}
