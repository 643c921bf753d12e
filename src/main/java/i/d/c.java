/*
 * Maps the persisted AdEntity fields id, assets, option, frequencyCaps and isAvailable onto the
 * columns of a Realm table through a proxy subclass. The nested column-info class resolves one
 * column index per field by name and type. a() binds a proxy to the realm, row, column info and
 * flags stored in a thread-local context, which copyOrUpdate fills just before it creates a proxy.
 * The getters and setters then read and write through that bound row. The static copyOrUpdate and
 * insert methods move a plain AdEntity into a realm, sharing a cache map so each source object is
 * stored once, and handing list elements to j_2. equals and hashCode identify a proxy by its realm
 * string, table name and row index.
 */
package i.d;

import i.d.z0.k_2;
import i.d.z0.m_2;
import io.realm.RealmFieldType;
import io.realm.exceptions.RealmException;
import io.realm.internal.LinkView;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.welverix.ads.infrastructure.realm.entites.AdEntity;
import jp.welverix.ads.infrastructure.realm.entites.FrequencyCapEntity;

/**
 * Overrides AdEntity's realmGet$/realmSet$ accessors so that callers holding an AdEntity reach the
 * row bound in proxyState.
 */
public class c extends AdEntity implements k_2, d {

    /**
     * Column indices for this object's table; a() sets it from the thread-local context and the
     * getters and setters read it.
     */
    public a columnInfo;
    /**
     * Null until a() runs; a() returns early once it is set, so an instance is bound only once.
     */
    public v<AdEntity> proxyState;
    /**
     * Built on the first realmGet$frequencyCaps call and returned by later calls, so they all
     * share one f0 over the same link list.
     */
    public f0<FrequencyCapEntity> frequencyCaps;
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    /**
     * The five persisted names in the same order as the schema built below; the list is wrapped as
     * unmodifiable so callers cannot change it.
     */
    public static final List<String> fieldNames;

    static {
        List<String> names = new ArrayList<>();
        names.add("id");
        names.add("assets");
        names.add("option");
        names.add("frequencyCaps");
        names.add("isAvailable");
        fieldNames = Collections.unmodifiableList(names);
    }

    /**
     * Holds one column index per field. super(5) is given the field count, so adding a field means
     * changing that count, the constructor, c and the schema together.
     */
    public static final class a extends i.d.z0.c {
        public long idIndex;
        public long assetsIndex;
        public long optionIndex;
        public long frequencyCapsIndex;
        public long isAvailableIndex;

        /**
         * Copies all five indices field by field; both arguments must be instances of a, or the
         * casts throw ClassCastException.
         */
        @Override
        public final void c(i.d.z0.c src, i.d.z0.c dst) {
            final a srcInfo = (a) src;
            final a dstInfo = (a) dst;
            dstInfo.idIndex = srcInfo.idIndex;
            dstInfo.assetsIndex = srcInfo.assetsIndex;
            dstInfo.optionIndex = srcInfo.optionIndex;
            dstInfo.frequencyCapsIndex = srcInfo.frequencyCapsIndex;
            dstInfo.isAvailableIndex = srcInfo.isAvailableIndex;
        }
        /**
         * Each index comes from the inherited a call, given the column name and the RealmFieldType
         * that column must have.
         */
        public a(Table table) {
            super(5);

            this.idIndex = a(table, "id", RealmFieldType.STRING);
            this.assetsIndex = a(table, "assets", RealmFieldType.STRING);
            this.optionIndex = a(table, "option", RealmFieldType.STRING);
            this.frequencyCapsIndex = a(table, "frequencyCaps", RealmFieldType.LIST);
            this.isAvailableIndex = a(table, "isAvailable", RealmFieldType.BOOLEAN);
        }

        /**
         * The super constructor receives the mutable flag, then c copies the five indices from src
         * into the new instance.
         */
        public a(i.d.z0.c src, boolean mutable) {
            super(src, mutable);
            c(src, this);
        }

        /**
         * Returns a new a carrying this instance's indices and the given flag.
         */
        @Override
        public final i.d.z0.c b(boolean mutable) {
            return new a(this, mutable);
        }
    }

    public c() {
        proxyState.b();
    }

    // Binds this proxy to the object context prepared for the current thread.
    @Override
    public void a() {
        if (proxyState != null) {
            return;
        }
        // The context fields are copied as a to e (the realm), b to c (the row), c to columnInfo,
        // d to f and e to g. copyOrUpdate sets these same fields before it constructs a proxy.
        final e_2.c objectContext = (e_2.c) e_2.g_4.get();
        columnInfo = (a) objectContext.c;
        proxyState = new v<>(this);
        proxyState.e = objectContext.a;
        proxyState.c = objectContext.b;
        proxyState.f = objectContext.d;
        proxyState.g = objectContext.e;
    }

    /**
     * Returns null until a() has bound the proxy.
     */
    @Override
    public v<?> b() {
        return proxyState;
    }

    @Override
    public String realmGet$id() {
        // Each getter calls h on the bound realm before it reads the row.
        proxyState.e.h();
        return proxyState.c.getString(columnInfo.idIndex);
    }

    @Override
    public void realmSet$id(String value) {
        // value is ignored in both branches. When proxyState.b is true the call does nothing;
        // otherwise h runs and the exception is thrown. id is therefore only set when the row is
        // created, by realm.d0 in copyOrUpdate or OsObject.a in insert.
        if (!(proxyState.b)) {
            proxyState.e.h();
            throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
        }
    }

    @Override
    public String realmGet$assets() {
        proxyState.e.h();
        return proxyState.c.getString(columnInfo.assetsIndex);
    }

    @Override
    public void realmSet$assets(String value) {
        // When proxyState.b is true and f is false the call is a no-op. When both are true the
        // write goes through the table at this row's index, passing true as the last argument.
        // When b is false, h runs and the write goes through the row.
        if (proxyState.b) {
            if (!proxyState.f) {
                return;
            }
            m_2 row = proxyState.c;
            // A null value clears the column with E or setNull instead of storing a string.
            if (value == null) {
                row.getTable().E(columnInfo.assetsIndex, row.getIndex(), true);
            } else {
                row.getTable().G(columnInfo.assetsIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.e.h();
            if (value == null) {
                proxyState.c.setNull(columnInfo.assetsIndex);
            } else {
                proxyState.c.setString(columnInfo.assetsIndex, value);
            }
        }
    }

    @Override
    public String realmGet$option() {
        proxyState.e.h();
        return proxyState.c.getString(columnInfo.optionIndex);
    }

    @Override
    public void realmSet$option(String value) {
        // Same branching and null handling as realmSet$assets, applied to the option column.
        if (proxyState.b) {
            if (!proxyState.f) {
                return;
            }
            m_2 row = proxyState.c;
            if (value == null) {
                row.getTable().E(columnInfo.optionIndex, row.getIndex(), true);
            } else {
                row.getTable().G(columnInfo.optionIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.e.h();
            if (value == null) {
                proxyState.c.setNull(columnInfo.optionIndex);
            } else {
                proxyState.c.setString(columnInfo.optionIndex, value);
            }
        }
    }

    @Override
    public f0<FrequencyCapEntity> realmGet$frequencyCaps() {
        proxyState.e.h();
        // Returns the cached wrapper; only the first call fetches the link list.
        if (frequencyCaps != null) {
            return frequencyCaps;
        }
        LinkView linkView = proxyState.c.getLinkList(columnInfo.frequencyCapsIndex);
        frequencyCaps = new f0<>(FrequencyCapEntity.class, linkView, proxyState.e);
        return frequencyCaps;
    }

    @Override
    public void realmSet$frequencyCaps(f0<FrequencyCapEntity> value) {
        if (proxyState.b) {
            if (!proxyState.f) {
                return;
            }
            // A field named in g, which a() fills from the context's exclude list, is left
            // unchanged.
            if (proxyState.g.contains("frequencyCaps")) {
                return;
            }
            // Unmanaged lists are copied into the realm before linking.
            if (value != null && !value.l()) {
                final w realm = (w) proxyState.e;
                final f0<FrequencyCapEntity> original = value;
                value = new f0<>();
                // Null items and items that are already managed are added as they are. Every other
                // item is replaced by the result of realm.G, so the list that gets linked holds
                // those results rather than the caller's objects.
                for (FrequencyCapEntity item : original) {
                    if (item == null || k0.isManaged(item)) {
                        value.g(item);
                    } else {
                        value.g(realm.G(item));
                    }
                }
            }
        }

        proxyState.e.h();
        LinkView linkView = proxyState.c.getLinkList(columnInfo.frequencyCapsIndex);
        // Existing links are cleared before any element is checked, so a null value leaves the
        // list empty. If the second of three elements is rejected, only the first stays linked.
        linkView.c();
        if (value == null) {
            return;
        }
        for (h0 linkedObject : value) {
            // Each element must be managed, valid and hold the same realm reference e as this
            // proxy, compared by identity.
            if (!k0.isManaged(linkedObject) || !k0.isValid(linkedObject)) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (((k_2) linkedObject).b().e != proxyState.e) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // Links the element by its row index and keeps the source order.
            linkView.a(((k_2) linkedObject).b().c.getIndex());
        }
    }

    @Override
    public boolean realmGet$isAvailable() {
        proxyState.e.h();
        return proxyState.c.getBoolean(columnInfo.isAvailableIndex);
    }

    @Override
    public void realmSet$isAvailable(boolean value) {
        // Same branching as the string setters, but a primitive boolean has no null case.
        if (proxyState.b) {
            if (!proxyState.f) {
                return;
            }
            m_2 row = proxyState.c;
            row.getTable().C(columnInfo.isAvailableIndex, row.getIndex(), value, true);
        } else {
            proxyState.e.h();
            proxyState.c.setBoolean(columnInfo.isAvailableIndex, value);
        }
    }

    /**
     * Describes the AdEntity class with four scalar properties added via b, each with three flags,
     * and one LIST property added via a that targets FrequencyCapEntity. Only id has its first two
     * flags set to true.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        final OsObjectSchemaInfo.b builder = new OsObjectSchemaInfo.b("AdEntity");
        builder.b("id", RealmFieldType.STRING, true, true, false);
        builder.b("assets", RealmFieldType.STRING, false, false, false);
        builder.b("option", RealmFieldType.STRING, false, false, false);
        builder.a("frequencyCaps", RealmFieldType.LIST, "FrequencyCapEntity");
        builder.b("isAvailable", RealmFieldType.BOOLEAN, false, false, true);
        return builder.c();
    }

    // Returns the managed counterpart of the object, updating an existing row by primary key when requested.
    public static AdEntity copyOrUpdate(w realm, AdEntity object, boolean update, Map<h0, k_2> cache) {
        // Rejects an object bound to a realm whose a_4 differs from the target realm's a_4.
        if (object instanceof k_2) {
            k_2 proxy = (k_2) object;
            if ((proxy.b().e != null) && proxy.b().e.a_4 != realm.a_4) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
        }
        if (object instanceof k_2) {
            k_2 proxy = (k_2) object;
            // An object already bound to a realm with an equal b_3.c string is returned unchanged
            // and nothing is copied.
            if ((proxy.b().e != null) && proxy.b().e.b_3.c.equals(realm.b_3.c)) {
                return object;
            }
        }

        final e_2.c threadLocalRealmObjectContext = (e_2.c) e_2.g_4.get();
        // cache maps each source object to its copy, so an object reached twice, for example from
        // two lists, is copied once and a hit returns the earlier copy.
        k_2 cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (AdEntity) cachedRealmObject;
        }

        c realmObject = null;
        boolean canUpdate = update;
        // Looks up the row whose primary key column (table.q()) matches id, using g for a null id
        // and h otherwise. A result of -1 means no row matched, and the method falls back to
        // creating one.
        if (canUpdate) {
            Table table = realm.e.e(AdEntity.class);
            long pkColumnIndex = table.q();
            long rowIndex;
            String value = object.realmGet$id();
            if (value == null) {
                rowIndex = table.g(pkColumnIndex);
            } else {
                rowIndex = table.h(pkColumnIndex, value);
            }
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    final UncheckedRow row = table.t(rowIndex);
                    final r0 schema = realm.e;
                    schema.b();
                    final i.d.z0.c columnInfo = schema.f.b.get(AdEntity.class);
                    final List<String> excludeFields = Collections.<String>emptyList();
                    // Fills the thread-local context so that the new proxy can bind to this row.
                    // The finally block calls a() on the context even when construction throws.
                    threadLocalRealmObjectContext.a = realm;
                    threadLocalRealmObjectContext.b = row;
                    threadLocalRealmObjectContext.c = columnInfo;
                    threadLocalRealmObjectContext.d = false;
                    threadLocalRealmObjectContext.e = excludeFields;
                    realmObject = new c();
                    // The proxy is cached before its fields are copied, so a recursive copy that
                    // reaches the same source object reuses it.
                    cache.put(object, realmObject);
                } finally {
                    threadLocalRealmObjectContext.a();
                }
            }
        }

        // Overwrites every field except id. The managed list is cleared and rebuilt from the
        // source, so items no longer in the source list are unlinked.
        if (canUpdate) {
            realmObject.realmSet$assets(object.realmGet$assets());
            realmObject.realmSet$option(object.realmGet$option());
            f0<FrequencyCapEntity> frequencyCapsList = object.realmGet$frequencyCaps();
            f0<FrequencyCapEntity> managedFrequencyCaps = realmObject.realmGet$frequencyCaps();
            managedFrequencyCaps.clear();
            if (frequencyCapsList != null) {
                for (int i = 0; i < frequencyCapsList.size(); i++) {
                    FrequencyCapEntity frequencyCapsItem = frequencyCapsList.get(i);
                    FrequencyCapEntity cachedFrequencyCaps = (FrequencyCapEntity) cache.get(frequencyCapsItem);
                    if (cachedFrequencyCaps != null) {
                        managedFrequencyCaps.g(cachedFrequencyCaps);
                    } else {
                        // Passes true, which matches update because this path runs only when
                        // update was true and a row matched.
                        managedFrequencyCaps.g(j_2.c(realm, frequencyCapsItem, true, cache));
                    }
                }
            }
            realmObject.realmSet$isAvailable(object.realmGet$isAvailable());
            return realmObject;
        }

        k_2 cachedCopy = cache.get(object);
        AdEntity newObject;
        if (cachedCopy != null) {
            newObject = (AdEntity) cachedCopy;
        } else {
            // Creates the row with the source id through realm.d0 and caches it before copying the
            // other fields, as the update path does.
            newObject = realm.d0(AdEntity.class, object.realmGet$id(), false, Collections.<String>emptyList());
            cache.put(object, (k_2) newObject);
            newObject.realmSet$assets(object.realmGet$assets());
            newObject.realmSet$option(object.realmGet$option());
            f0<FrequencyCapEntity> frequencyCapsList = object.realmGet$frequencyCaps();
            // A null source list leaves the new object's list untouched, whereas the update path
            // clears the list before it checks for null.
            if (frequencyCapsList != null) {
                f0<FrequencyCapEntity> managedFrequencyCaps = newObject.realmGet$frequencyCaps();
                for (int i = 0; i < frequencyCapsList.size(); i++) {
                    FrequencyCapEntity frequencyCapsItem = frequencyCapsList.get(i);
                    FrequencyCapEntity cachedFrequencyCaps = (FrequencyCapEntity) cache.get(frequencyCapsItem);
                    if (cachedFrequencyCaps != null) {
                        managedFrequencyCaps.g(cachedFrequencyCaps);
                    } else {
                        // Passes the caller's update flag, which can still be true here when no
                        // row matched the id.
                        managedFrequencyCaps.g(j_2.c(realm, frequencyCapsItem, update, cache));
                    }
                }
            }
            newObject.realmSet$isAvailable(object.realmGet$isAvailable());
        }
        return newObject;
    }

    // Writes the object straight into the table, creating the row by primary key if missing.
    public static long insert(w realm, AdEntity object, Map<h0, Long> cache) {
        // An object already in a realm with an equal b_3.c string returns its own row index and
        // nothing is written.
        if (object instanceof k_2) {
            k_2 proxy = (k_2) object;
            if ((proxy.b().e != null) && proxy.b().e.b_3.c.equals(realm.b_3.c)) {
                return proxy.b().c.getIndex();
            }
        }
        Table table = realm.e.e(AdEntity.class);
        long tableNativePtr = table.a_4;
        final r0 schema = realm.e;
        schema.b();
        a columnInfo = (a) schema.f.b.get(AdEntity.class);
        long pkColumnIndex = table.q();
        String value = object.realmGet$id();
        long rowIndex;
        // Finds the row by primary key; if none is found, OsObject.a creates one with that key. An
        // existing row is therefore overwritten and not duplicated.
        if (value == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, value);
        }
        if (rowIndex == -1L) {
            rowIndex = OsObject.a(table, value);
        }
        // The row index is cached before the list elements are handled, so a recursive insert that
        // reaches this object reuses the row.
        cache.put(object, rowIndex);

        String realmGet$assets = object.realmGet$assets();
        if (realmGet$assets != null) {
            // Both the string write and the null write pass false as the last argument, unlike the
            // proxy setters, which pass true.
            Table.nativeSetString(tableNativePtr, columnInfo.assetsIndex, rowIndex, realmGet$assets, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.assetsIndex, rowIndex, false);
        }
        String realmGet$option = object.realmGet$option();
        if (realmGet$option != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.optionIndex, rowIndex, realmGet$option, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.optionIndex, rowIndex, false);
        }

        // Clears the link list and refills it, so even a row that already existed ends up linking
        // exactly the source list's items in order.
        long linkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.frequencyCapsIndex, rowIndex);
        LinkView.nativeClear(linkViewPtr);
        f0<FrequencyCapEntity> frequencyCapsList = object.realmGet$frequencyCaps();
        if (frequencyCapsList != null) {
            for (FrequencyCapEntity frequencyCapsItem : frequencyCapsList) {
                // Reuses a cached row index when there is one; otherwise j_2.d supplies the index
                // to link.
                Long cacheItemIndexfrequencyCaps = cache.get(frequencyCapsItem);
                if (cacheItemIndexfrequencyCaps == null) {
                    cacheItemIndexfrequencyCaps = j_2.d(realm, frequencyCapsItem, cache);
                }
                LinkView.nativeAdd(linkViewPtr, cacheItemIndexfrequencyCaps);
            }
        }

        Table.nativeSetBoolean(tableNativePtr, columnInfo.isAvailableIndex, rowIndex, object.realmGet$isAvailable(), false);
        // Returns the row that was found or created, which is the value stored in cache for this
        // object.
        return rowIndex;
    }

    @Override
    public String toString() {
        // An invalid object returns a fixed string without reading any column.
        if (!k0.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("AdEntity = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id() != null ? realmGet$id() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{assets:");
        stringBuilder.append(realmGet$assets() != null ? realmGet$assets() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{option:");
        stringBuilder.append(realmGet$option() != null ? realmGet$option() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{frequencyCaps:");
        // The list is shown only by its size, for example RealmList<FrequencyCapEntity>[3] for
        // three links; null strings print as null.
        stringBuilder.append("RealmList<FrequencyCapEntity>[").append(realmGet$frequencyCaps().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isAvailable:");
        stringBuilder.append(realmGet$isAvailable());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.e.b_3.c;
        String tableName = proxyState.c.getTable().p();
        long rowIndex = proxyState.c.getIndex();

        // Combines the realm string, the table name and the row index in a 17/31 scheme, the same
        // three values equals compares. The long index is folded by XOR of its two halves: row 5
        // gives 5 ^ 0 = 5.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires exactly the same class, then compares the realm string, the table name and the
        // row index, so two proxies bound to the same row are equal.
        if (o == null || getClass() != o.getClass()) return false;
        c aAdEntity = (c)o;

        String path = proxyState.e.b_3.c;
        String otherPath = aAdEntity.proxyState.e.b_3.c;
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.c.getTable().p();
        String otherTableName = aAdEntity.proxyState.c.getTable().p();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.c.getIndex() != aAdEntity.proxyState.c.getIndex()) return false;

        return true;
    }

}
