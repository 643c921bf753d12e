/*
 * Contract for a callback that receives a value together with a RealmRow.
 */
package app.realm.proxy;

public interface ObjectAcceptor<T> {
  void accept(T value, RealmRow row);
}
