/*
 * Declares the int getter realmGet$number, which RealmTabProxy implements.
 */
package app.realm.proxy;

public interface RealmTabInterface {
  int realmGet$number();
}
