/*
 * Presents a query result as a read-only java.util.List of model objects. Every read first calls
 * realm.checkIfValid. It then turns a row of osCollection into an object through
 * realm.createRealmObject, using clazz and className, and get and both inner iterator classes
 * share that mapping. The List mutators throw UnsupportedOperationException, so
 * deleteAllFromRealm, which clears osCollection, is the only way this class changes data. When
 * osCollection is not loaded, size reports 0 and contains reports false.
 */
package app.realm.proxy;

import app.realm.proxy.internal.RealmObjectProxy;
import io.realm.OrderedRealmCollection;
import io.realm.internal.Collection;
import io.realm.internal.InvalidRow;
import io.realm.internal.UncheckedRow;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.ListIterator;

public abstract class RealmResultsList<E extends RealmModel> extends AbstractList implements OrderedRealmCollection {
  public final BaseRealm realm;
  /**
   * The constructor sets this to null, so createRealmObject always receives a null class name from
   * this list.
   */
  public final String className;
  public final Class<E> clazz;
  public final Collection osCollection;

  /**
   * Returns true only when clear was called. Because size() reports 0 for an unloaded collection,
   * an unloaded result is left untouched and false is returned.
   */
  public boolean deleteAllFromRealm() {
    realm.checkIfValid();
    int i = size();
    if (i > 0) {
      osCollection.clear();
      return true;
    }
    return false;
  }

  public RealmResultsList(BaseRealm realm, Collection osCollection, Class<E> clazz) {
    this.realm = realm;
    this.osCollection = osCollection;
    this.clazz = clazz;
    this.className = null;
  }

  /**
   * Every mutating List operation in this class throws, which keeps the view read-only; data can
   * only be removed through deleteAllFromRealm.
   */
  @Override
  @Deprecated
  public void add(int index, Object element) {
    throw new UnsupportedOperationException("This method is not supported by 'RealmResults' or 'OrderedRealmCollectionSnapshot'.");
  }

  @Override
  @Deprecated
  public boolean addAll(int index, java.util.Collection collection) {
    throw new UnsupportedOperationException("This method is not supported by 'RealmResults' or 'OrderedRealmCollectionSnapshot'.");
  }

  @Override
  public E get(int index) {
    realm.checkIfValid();
    // The index goes straight to getUncheckedRow; this method does no bounds check of its own.
    return realm.createRealmObject(clazz, className, osCollection.getUncheckedRow(index));
  }

  @Override
  @Deprecated
  public void clear() {
    throw new UnsupportedOperationException("This method is not supported by 'RealmResults' or 'OrderedRealmCollectionSnapshot'.");
  }

  @Override
  public boolean contains(Object object)
  {
    realm.checkIfValid();
    boolean contains = false;
    // An unloaded collection is treated as empty, which matches size().
    if (osCollection.isLoaded()) {
      if ((object instanceof RealmObjectProxy)) {
        RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
        // A proxy whose row is InvalidRow.INSTANCE cannot match any element, so the scan is
        // skipped.
        if (realmObjectProxy.getProxyState().row == InvalidRow.INSTANCE) {
          return false;
        }
      }
      // Linear scan: each row is built into an object and compared with its equals. For the
      // proxies this means the same realm path, table string and row index.
      Iterator itr = new RealmResultsIterator();
      while (itr.hasNext()) {
        if (((RealmModel) itr.next()).equals(object)) {
          contains = true;
          break;
        }
      }
    }
    return contains;
  }

  @Override
  public Iterator<E> iterator()
  {
    return new RealmResultsIterator();
  }

  @Override
  public ListIterator<E> listIterator() {
    // Starts at position 0; listIterator(int) accepts any other start position.
    return new RealmResultsListIterator(0);
  }

  @Override
  @Deprecated
  public Object remove(int index) {
    throw new UnsupportedOperationException("This method is not supported by 'RealmResults' or 'OrderedRealmCollectionSnapshot'.");
  }

  @Override
  @Deprecated
  public boolean removeAll(java.util.Collection collection) {
    throw new UnsupportedOperationException("This method is not supported by 'RealmResults' or 'OrderedRealmCollectionSnapshot'.");
  }

  @Override
  @Deprecated
  public boolean retainAll(java.util.Collection collection) {
    throw new UnsupportedOperationException("This method is not supported by 'RealmResults' or 'OrderedRealmCollectionSnapshot'.");
  }

  @Override
  @Deprecated
  public Object set(int index, Object element) {
    throw new UnsupportedOperationException("This method is not supported by 'RealmResults' or 'OrderedRealmCollectionSnapshot'.");
  }

  @Override
  public int size() {
    realm.checkIfValid();
    if (osCollection.isLoaded()) {
      long size = osCollection.size();
      // The native size is a long. A count above Integer.MAX_VALUE, such as 3,000,000,000, is
      // clamped to 2,147,483,647 rather than wrapping to a negative int.
      return size > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) size;
    }
    return 0;
  }

  @Override
  @Deprecated
  public boolean addAll(java.util.Collection collection) {
    throw new UnsupportedOperationException("This method is not supported by 'RealmResults' or 'OrderedRealmCollectionSnapshot'.");
  }

  @Override
  public ListIterator<E> listIterator(int index) {
    return new RealmResultsListIterator(index);
  }

  @Override
  @Deprecated
  public boolean remove(Object object) {
    throw new UnsupportedOperationException("This method is not supported by 'RealmResults' or 'OrderedRealmCollectionSnapshot'.");
  }

  @Override
  @Deprecated
  public boolean add(Object object) {
    throw new UnsupportedOperationException("This method is not supported by 'RealmResults' or 'OrderedRealmCollectionSnapshot'.");
  }

  /**
   * Bound to the enclosing list; the start index is handed unchanged to the base class together
   * with osCollection.
   */
  public class RealmResultsListIterator extends Collection.d<E> {
    public RealmResultsListIterator(int index) {
      super(RealmResultsList.this.osCollection, index);
    }

    /**
     * Maps one row to a model object exactly as get does, using the outer realm, clazz and
     * className.
     */
    @Override
    public E b(UncheckedRow row) {
      return RealmResultsList.this.realm.createRealmObject(RealmResultsList.this.clazz, RealmResultsList.this.className, row);
    }

  }

  /**
   * Used by iterator() and by the scan in contains.
   */
  public class RealmResultsIterator extends Collection.c<E> {
    public RealmResultsIterator() {
      super(RealmResultsList.this.osCollection);
    }

    @Override
    public E b(UncheckedRow row) {
      return RealmResultsList.this.realm.createRealmObject(RealmResultsList.this.clazz, RealmResultsList.this.className, row);
    }
  }
}
