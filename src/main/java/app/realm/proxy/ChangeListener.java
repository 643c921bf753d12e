package app.realm.proxy;

/**
 * Callback notified of changes to a model object.
 *
 * @param <T> the type to listen for changes.
 */
public interface ChangeListener<T extends RealmModel> {
    /**
     * Receives the changed object together with its change set.
     */
    void onChange(T t, ChangeSet changeSet);
}
