/*
 * Stands in for Realm's io.realm.RealmList: a to-many field of a stored class. Here a plain list;
 * the store copies its elements when the owning object is copied into a Realm.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmModel> extends ArrayList<E> {

    public RealmList() {
        super();
    }
}
