/*
 * Maps a RealmPrefecture onto one row of the RealmPrefecture table, holding a string code and a
 * list of links to RealmCity rows. As in LogEntityProxy, PrefectureColumnInfo resolves the column
 * indexes, a() fills proxyState, and each accessor works through proxyState.c; the cities getter
 * also keeps its RealmList in citiesCache. Three static helpers work without an instance:
 * validateTable checks an existing table and returns its column info, copy builds a managed copy
 * of a RealmPrefecture, and insert writes one through native table calls. copy and insert both
 * consult a caller-supplied cache and put the prefecture in it before handling its cities.
 */
package app.realm.proxy;

import io.realm.BaseRealm;
import io.realm.ProxyState;
import io.realm.Realm;
import io.realm.RealmFieldType;
import app.realm.proxy.RealmList;
import app.realm.proxy.RealmModel;
import io.realm.RealmObject;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.LinkView;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.Property;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.text.TextHelpers;
import jp.welverix.model.databases.RealmCity;
import jp.welverix.model.databases.RealmPrefecture;

@SuppressWarnings("all")
public class RealmPrefectureProxy extends RealmPrefecture
        implements RealmObjectProxy, PrefectureAccessors {

    /**
     * Built once at class load from Property objects, code as STRING and cities as a LIST of
     * RealmCity, each added to the native schema through nativeAddProperty in that order.
     */
    public static final OsObjectSchemaInfo schemaInfo;
    static {
        ArrayList<Property> properties = new ArrayList<>();
        properties.add(new Property("code", RealmFieldType.STRING, false, false, false));
        properties.add(new Property("cities", RealmFieldType.LIST, "RealmCity"));
        OsObjectSchemaInfo info = new OsObjectSchemaInfo("RealmPrefecture", null);
        for (Property property : properties) {
            OsObjectSchemaInfo.nativeAddProperty(info.a, property.a);
        }
        schemaInfo = info;
    }

    /**
     * Same order as the properties added to the schema above.
     */
    public static final List<String> FIELD_NAMES;
    static {
        ArrayList arrayList = new ArrayList();
        arrayList.add("code");
        arrayList.add("cities");
        FIELD_NAMES = Collections.unmodifiableList(arrayList);
    }

    /**
     * Assigned only in a(); null until then.
     */
    public PrefectureColumnInfo columnInfo;
    public ProxyState<RealmPrefecture> proxyState;
    /**
     * Filled on the first realmGet$cities call and returned on every later one. Nothing in this
     * class clears it, so callers keep getting the first RealmList built.
     */
    public RealmList<RealmCity> citiesCache;

    /**
     * Holds one index for code and one for cities; the 2 passed to super equals the number of
     * lookups.
     */
    public static final class PrefectureColumnInfo extends ColumnInfo {
        public long codeIndex;
        public long citiesIndex;

        public PrefectureColumnInfo(Table table) {
            super(2);
            codeIndex = this.a(table, "code", RealmFieldType.STRING);
            citiesIndex = this.a(table, "cities", RealmFieldType.LIST);
        }

        /**
         * After super, c copies both indexes from the source into this new instance.
         */
        public PrefectureColumnInfo(ColumnInfo columnInfo, boolean mutable) {
            super(columnInfo, mutable);
            this.c(columnInfo, this);
        }

        @Override
        public final ColumnInfo b(boolean mutable) {
            return new PrefectureColumnInfo(this, mutable);
        }

        @Override
        public final void c(ColumnInfo src, ColumnInfo dst) {
            final PrefectureColumnInfo srcInfo = (PrefectureColumnInfo) src;
            final PrefectureColumnInfo dstInfo = (PrefectureColumnInfo) dst;
            dstInfo.codeIndex = srcInfo.codeIndex;
            dstInfo.citiesIndex = srcInfo.citiesIndex;
        }
    }

    public RealmPrefectureProxy() {
        proxyState.b();
    }

    @Override
    public void a() {
        if (proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.g_4.get();
        columnInfo = (PrefectureColumnInfo) context.c;
        proxyState = new ProxyState<>(this);
        proxyState.e = context.a;
        proxyState.c = context.b;
        proxyState.f = context.d;
        proxyState.g = context.e;
    }

    @SuppressWarnings("cast")
    public RealmList<RealmCity> realmGet$cities() {
        proxyState.e.h();
        // use the cached value if available
        if (citiesCache != null) {
            return citiesCache;
        } else {
            LinkView osList = proxyState.c.getLinkList(columnInfo.citiesIndex);
            citiesCache = new RealmList<>(RealmCity.class, osList, proxyState.e);
            return citiesCache;
        }
    }

    @SuppressWarnings("cast")
    public void realmSet$cities(RealmList<RealmCity> value) {
        if (proxyState.b) {
            if (!proxyState.f) return;
            if (proxyState.g.contains("cities")) {
                return;
            }
            // A list for which l() is false is rebuilt item by item: null and managed items are
            // kept as they are, and each unmanaged item is replaced by realm.G(item).
            if (value != null && !value.l()) {
                // proxyState.e is cast to Realm here, so a realm of another BaseRealm subclass
                // would throw ClassCastException.
                final Realm realm = (Realm) proxyState.e;
                final RealmList<RealmCity> original = value;
                value = new RealmList<>();
                for (RealmCity item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.g(item);
                    } else {
                        value.g(realm.G(item));
                    }
                }
            }
        }

        proxyState.e.h();
        LinkView links = proxyState.c.getLinkList(columnInfo.citiesIndex);
        // links.c() runs before the null check, so it happens even when value is null.
        links.c();
        if (value == null) {
            return;
        }
        // Each element must be managed, valid and held by the same realm instance, compared by
        // reference. The first bad element throws IllegalArgumentException after earlier elements'
        // row indexes have already been passed to links.a.
        for (RealmModel linkedObject : value) {
            if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (((RealmObjectProxy) linkedObject).b().e != proxyState.e) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.a(((RealmObjectProxy) linkedObject).b().c.getIndex());
        }
    }

    public String realmGet$code() {
        proxyState.e.h();
        return proxyState.c.getString(columnInfo.codeIndex);
    }

    /**
     * Same two-path logic as LogEntityProxy.realmSet$version, applied to codeIndex.
     */
    public void realmSet$code(String value) {
        if (proxyState.b) {
            if (!proxyState.f) return;
            final Row row = proxyState.c;
            if (value == null) {
                row.getTable().E(columnInfo.codeIndex, row.getIndex(), true);
            } else {
                row.getTable().G(columnInfo.codeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.e.h();
        if (value == null) {
            proxyState.c.setNull(columnInfo.codeIndex);
        } else {
            proxyState.c.setString(columnInfo.codeIndex, value);
        }
    }

    /**
     * Checks an existing class_RealmPrefecture table against this model and returns its column
     * info. Each mismatch throws RealmMigrationNeededException carrying sharedRealm.f.c. The
     * checks run in order: table present, column count, primary key, code's name and type, cities'
     * name and type, then the cities link target.
     */
    public static PrefectureColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!SharedRealm.nativeHasTable(sharedRealm.g_4, "class_RealmPrefecture")) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "The 'RealmPrefecture' class is missing from the schema for this Realm.");
        }
        long tablePtr = SharedRealm.nativeGetTable(sharedRealm.g_4, "class_RealmPrefecture");
        Table table = new Table(sharedRealm, tablePtr);
        final long columnCount = table.k();
        // Exactly two columns pass silently and fewer always throw. More than two are only logged
        // when allowExtraColumns is true: for example, 3 columns with allowExtraColumns false
        // throws, with the message built from the count 3.
        if (columnCount != 2) {
            if (columnCount < 2) {
                throw new RealmMigrationNeededException(sharedRealm.f.c, TextHelpers.concatLong("Field count is less than expected - expected 2 but was ", columnCount));
            }
            if (allowExtraColumns) {
                RealmLog.a("Field count is more than expected - expected 2 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.f.c, TextHelpers.concatLong("Field count is more than expected - expected 2 but was ", columnCount));
            }
        }
        // Covers every column, extras included, so the name checks below find code and cities
        // wherever they sit in the table.
        Map<String, RealmFieldType> columnTypes = new HashMap<>();
        // each step records the name of column i in the map and moves to the next column
        for (long i = 0; i < columnCount; i = TextHelpers.putColumnTypeAndStep(table, i, columnTypes, table.m(i), i, 1L)) {
        }

        // Column indexes are resolved before the field checks so that codeIndex and citiesIndex
        // can be passed to y and o below.
        final PrefectureColumnInfo columnInfo = new PrefectureColumnInfo(table);

        // A table for which v() is true is rejected before any field is checked.
        if (table.v()) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, TextHelpers.appendTableColumnName(table, TextHelpers.newBuilderFromString("Primary Key defined for field "), " was removed."));
        }
        // The containsKey test comes first so that a missing column gets its own message; without
        // it, get would return null and fail the type check instead.
        if (!columnTypes.containsKey("code")) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Missing field 'code' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("code") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Invalid type 'String' for field 'code' in existing Realm file.");
        }
        if (!table.y(columnInfo.codeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Field 'code' is required. Either set @Required to field 'code' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("cities")) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Missing field 'cities'");
        }
        if (columnTypes.get("cities") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Invalid type 'RealmCity' for field 'cities'");
        }
        // cities must also point at an existing class_RealmCity table, and
        // table.o(citiesIndex).w(cityTable) must hold; the error names both tables through p().
        if (!SharedRealm.nativeHasTable(sharedRealm.g_4, "class_RealmCity")) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Missing class 'class_RealmCity' for field 'cities'");
        }
        long cityTablePtr = SharedRealm.nativeGetTable(sharedRealm.g_4, "class_RealmCity");
        Table cityTable = new Table(sharedRealm, cityTablePtr);
        if (!table.o(columnInfo.citiesIndex).w(cityTable)) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, TextHelpers.newBuilderFromString("Invalid RealmList type for field 'cities': '").append(table.o(columnInfo.citiesIndex).p()).append("' expected - was '").append(cityTable.p()).append("'").toString());
        }

        return columnInfo;
    }

    @SuppressWarnings("cast")
    public static RealmPrefecture copy(Realm realm, RealmPrefecture newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        BaseRealm otherRealm;
        if (newObject instanceof RealmObjectProxy
                && (otherRealm = ((RealmObjectProxy) newObject).b().e) != null) {
            if (otherRealm.a_4 != realm.a_4) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
        }

        if (newObject instanceof RealmObjectProxy
                && (otherRealm = ((RealmObjectProxy) newObject).b().e) != null
                && otherRealm.b_3.c.equals(realm.b_3.c)) {
            return newObject;
        }

        final BaseRealm.RealmObjectContext realmObjectContext = (BaseRealm.RealmObjectContext) BaseRealm.g_4.get();
        RealmObjectProxy cachedProxy = cache.get(newObject);
        if (cachedProxy != null) {
            return (RealmPrefecture) cachedProxy;
        } else {
            cachedProxy = cache.get(newObject);
            RealmPrefecture realmObject;
            if (cachedProxy != null) {
                realmObject = (RealmPrefecture) cachedProxy;
            } else {
                // The new object goes into cache before its code and cities are copied, so any
                // cache lookup for newObject during the city copies returns this object.
                realmObject = (RealmPrefecture) realm.g0(RealmPrefecture.class, false, Collections.emptyList());
                cache.put(newObject, (RealmObjectProxy) realmObject);
                realmObject.realmSet$code(newObject.realmGet$code());

                // Cities are passed to citiesRealmList.g in source order. A city found in cache is
                // reused; any other goes through RealmCityProxy.copyOrUpdate with the same update
                // flag and cache. A null source list adds no cities.
                RealmList<RealmCity> citiesList = newObject.realmGet$cities();
                if (citiesList != null) {
                    RealmList<RealmCity> citiesRealmList = realmObject.realmGet$cities();
                    for (int i = 0; i < citiesList.size(); i++) {
                        RealmCity citiesItem = citiesList.get(i);
                        RealmCity cache_city = (RealmCity) cache.get(citiesItem);
                        if (cache_city != null) {
                            citiesRealmList.g(cache_city);
                        } else {
                            citiesRealmList.g(RealmCityProxy.copyOrUpdate(realm, citiesItem, update, cache));
                        }
                    }
                }
            }

            return realmObject;
        }
    }

    /**
     * Writes object as a new row through native table calls and returns its row index. An object
     * already in a realm with the same path is not written again; its existing row index is
     * returned.
     */
    public static long insert(Realm realm, RealmPrefecture object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).b().e != null
                && ((RealmObjectProxy) object).b().e.b_3.c.equals(realm.b_3.c)) {
            return ((RealmObjectProxy) object).b().c.getIndex();
        }
        Table table = realm.e.e(RealmPrefecture.class);
        long tableNativePtr = table.a_4;
        realm.e.b();
        PrefectureColumnInfo columnInfo = (PrefectureColumnInfo) realm.e.f.b.get(RealmPrefecture.class);
        long rowIndex = OsObject.d;
        rowIndex = OsObject.nativeCreateRow(table.c.g_4, tableNativePtr);
        // The row index is cached before code and cities are written, so lookups for object during
        // the city inserts get this row.
        cache.put(object, rowIndex);

        // A null code is stored with nativeSetNull instead of nativeSetString; both calls pass
        // false as the last argument.
        String realmGet$code = object.realmGet$code();
        if (realmGet$code != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.codeIndex, rowIndex, realmGet$code, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.codeIndex, rowIndex, false);
        }

        // nativeClear runs on the row's link list before any city is added. Each city's row index,
        // taken from cache or else from RealmCityProxy.insert, is then added in list order. A null
        // list adds nothing after the clear.
        long citiesNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.citiesIndex, rowIndex);
        LinkView.nativeClear(citiesNativeLinkViewPtr);
        RealmList<RealmCity> citiesList = object.realmGet$cities();
        if (citiesList != null) {
            for (RealmCity citiesItem : citiesList) {
                Long cache_city = cache.get(citiesItem);
                if (cache_city == null) {
                    cache_city = RealmCityProxy.insert(realm, citiesItem, cache);
                }
                LinkView.nativeAdd(citiesNativeLinkViewPtr, cache_city);
            }
        }

        return rowIndex;
    }

    @Override
    public ProxyState<?> b() {
        return proxyState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || RealmPrefectureProxy.class != o.getClass()) return false;

        RealmPrefectureProxy aRealmPrefecture = (RealmPrefectureProxy) o;

        String path = proxyState.e.b_3.c;
        String otherPath = aRealmPrefecture.proxyState.e.b_3.c;
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.c.getTable().p();
        String otherTableName = aRealmPrefecture.proxyState.c.getTable().p();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.c.getIndex() != aRealmPrefecture.proxyState.c.getIndex()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.e.b_3.c;
        String tableName = proxyState.c.getTable().p();
        long rowIndex = proxyState.c.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = TextHelpers.newBuilderWithInitial("RealmPrefecture = proxy[", "{code:");
        TextHelpers.appendFourStrings(stringBuilder, realmGet$code() != null ? realmGet$code() : "null", "}", ",", "{cities:");
        stringBuilder.append("RealmList<RealmCity>[").append(realmGet$cities().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

}
