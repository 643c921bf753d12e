/*
 * Declares the list getter for cities and the getter and setter for code that RealmPrefectureProxy
 * implements.
 */
package app.realm.proxy;

import app.realm.proxy.RealmList;
import jp.welverix.model.databases.RealmCity;

public interface PrefectureAccessors {
    RealmList<RealmCity> realmGet$cities();
    String realmGet$code();
    void realmSet$code(String code);
}
