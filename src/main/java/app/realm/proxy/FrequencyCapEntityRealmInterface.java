/*
 * Declares the row accessors the proxy implements for the entity's four fields; id has only a
 * getter here.
 */
package app.realm.proxy;

public interface FrequencyCapEntityRealmInterface {

    String realmGet$id();
    String realmGet$measureAsString();
    void realmSet$measureAsString(String value);
    int realmGet$value();
    void realmSet$value(int value);
    long realmGet$expiresIn();
    void realmSet$expiresIn(long value);
}
