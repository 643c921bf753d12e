/*
 * Keeps a FrequencyCapEntity bound to one row of the FrequencyCapEntity table in a Realm, so that
 * every field read and write goes to the row instead of to Java fields. The static block describes
 * the expected table schema. FrequencyCapEntityColumnInfo resolves each field's column index by
 * name. copyOrUpdate fills the shared object context with realm, row and column info just before
 * it constructs a proxy, and initProxyState takes that state over. insertOrUpdate writes a plain
 * object straight into the table without creating a proxy. equals and hashCode identify a proxy by
 * realm file path, table name and row index.
 */
package app.realm.proxy;

import app.realm.internal.ColumnInfo;
import app.realm.internal.RealmObjectProxy;
import app.realm.internal.Row;
import io.realm.RealmFieldType;
import io.realm.exceptions.RealmException;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.welverix.ads.infrastructure.realm.entites.FrequencyCapEntity;

public class FrequencyCapEntityRealmProxy extends FrequencyCapEntity
        implements RealmObjectProxy, FrequencyCapEntityRealmInterface {

    /**
     * Column indices of the FrequencyCapEntity table.
     */
    public static final class FrequencyCapEntityColumnInfo extends ColumnInfo {

        /**
         * Each index is looked up from the table by column name in the constructor below; the
         * getters and setters use these values for every read and write.
         */
        public long idIndex;
        public long measureAsStringIndex;
        public long valueIndex;
        public long expiresInIndex;

        public FrequencyCapEntityColumnInfo(Table table)
        {
            // The 4 matches the number of addColumnDetails calls that follow.
            super(4);
            final RealmFieldType objectFieldType = RealmFieldType.STRING;
            idIndex = addColumnDetails(table, "id", objectFieldType);
            measureAsStringIndex = addColumnDetails(table, "measureAsString", objectFieldType);

            final RealmFieldType intFieldType = RealmFieldType.INTEGER;
            valueIndex = addColumnDetails(table, "value", intFieldType);
            expiresInIndex = addColumnDetails(table, "expiresIn", intFieldType);
        }

        /**
         * Builds a copy of another column info: the base class takes the mutable flag, and
         * copyColumnInfoFrom then copies the four indices.
         */
        public FrequencyCapEntityColumnInfo(ColumnInfo srcColumnInfo, boolean mutable) {
            super(srcColumnInfo, mutable);
            copyColumnInfoFrom(srcColumnInfo, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new FrequencyCapEntityColumnInfo(this, mutable);
        }

        @Override
        public final void copyColumnInfoFrom(ColumnInfo rawSrcColumnInfo, ColumnInfo rawDstColumnInfo) {
            // Both casts throw ClassCastException if either argument is the column info of a
            // different table.
            final FrequencyCapEntityColumnInfo src = (FrequencyCapEntityColumnInfo) rawSrcColumnInfo;
            final FrequencyCapEntityColumnInfo dst = (FrequencyCapEntityColumnInfo) rawDstColumnInfo;
            dst.idIndex = src.idIndex;
            dst.measureAsStringIndex = src.measureAsStringIndex;
            dst.valueIndex = src.valueIndex;
            dst.expiresInIndex = src.expiresInIndex;
        }
    }

    /**
     * The table layout this class expects, built once in the static block below.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;
    public FrequencyCapEntityColumnInfo columnInfo;
    public ProxyState<FrequencyCapEntity> proxyState;
    public static final List<String> FIELD_NAMES;
    static {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("FrequencyCapEntity");
        final RealmFieldType stringFieldType = RealmFieldType.STRING;
        // The three flags are primary key, indexed and required, so id is an indexed, nullable
        // primary key and measureAsString is nullable.
        builder.addPersistedProperty("id", stringFieldType, true, true, false);
        builder.addPersistedProperty("measureAsString", stringFieldType, false, false, false);
        final RealmFieldType intFieldType = RealmFieldType.INTEGER;
        // The integer columns are required, so they never hold null; this matches the primitive
        // int and long accessors.
        builder.addPersistedProperty("value", intFieldType, false, false, true);
        builder.addPersistedProperty("expiresIn", intFieldType, false, false, true);
        expectedObjectSchemaInfo = builder.build();
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("id");
        fieldNames.add("measureAsString");
        fieldNames.add("value");
        fieldNames.add("expiresIn");
        // Same order as the schema properties above; the wrapper rejects changes to the list.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    public FrequencyCapEntityRealmProxy() {
        // Marks construction as finished, so from here on the setters write through the row
        // instead of taking the default-value path.
        proxyState.setConstructionFinished();
    }

    @Override
    @SuppressWarnings("cast")
    public void initProxyState() {
        // Returns early once state exists, so a repeated call keeps the row this proxy is already
        // bound to.
        if (proxyState != null) {
            return;
        }
        // Reads the shared context that copyOrUpdate fills just before `new
        // FrequencyCapEntityRealmProxy()` and clears in its finally block, so this must run while
        // that context is still set.
        final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        columnInfo = (FrequencyCapEntityColumnInfo) context.columnInfo;
        proxyState = new ProxyState<>(this);
        proxyState.realm = context.realm;
        proxyState.row = context.row;
        proxyState.acceptDefaultValue = context.acceptDefaultValue;
        proxyState.excludeFields = context.excludeFields;
    }

    @Override
    public ProxyState<?> getProxyState() {
        return proxyState;
    }



    @Override
    public String realmGet$id() {
        // Every accessor checks the realm first, so use on a closed or wrong-thread realm fails at
        // this point instead of reading the row.
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.idIndex);
    }

    @Override
    public String realmGet$measureAsString() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.measureAsStringIndex);
    }

    @Override
    public int realmGet$value() {
        proxyState.realm.checkIfValid();
        // The column holds a 64-bit integer, and the cast keeps only its low 32 bits.
        return (int) proxyState.row.getLong(columnInfo.valueIndex);
    }

    @Override
    public long realmGet$expiresIn() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getLong(columnInfo.expiresInIndex);
    }

    @Override
    public void realmSet$id(String value) {
        // Values assigned while the object is being built, such as field initializers, never touch
        // the key, because the row is created with its key (see createObjectInternal in
        // copyOrUpdate).
        if (proxyState.underConstruction) {
            // default value of the primary key is always ignored.
            return;
        }

        proxyState.realm.checkIfValid();
        // Primary key field 'id' cannot be changed after object was created.
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override
    public void realmSet$measureAsString(String value) {
        if (proxyState.underConstruction) {
            // When acceptDefaultValue is false, defaults from the entity's initializers are
            // dropped. The update path of copyOrUpdate sets it false, so an existing row keeps its
            // stored values until the copied fields are written.
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                // Writes go through the table with the row index, and the trailing true marks the
                // write as a default value.
                row.getTable().setNull(columnInfo.measureAsStringIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.measureAsStringIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        // A null argument clears the nullable column rather than storing a string.
        if (value == null) {
            proxyState.row.setNull(columnInfo.measureAsStringIndex);
            return;
        }
        proxyState.row.setString(columnInfo.measureAsStringIndex, value);
    }

    @Override
    public void realmSet$value(int value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            // The int widens to long for the 64-bit column, so no value is lost on write.
            row.getTable().setLong(columnInfo.valueIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        proxyState.row.setLong(columnInfo.valueIndex, value);
    }

    @Override
    public void realmSet$expiresIn(long value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            row.getTable().setLong(columnInfo.expiresInIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        proxyState.row.setLong(columnInfo.expiresInIndex, value);
    }




    /**
     * Returns a managed object for the given one. A row is reused when update is true and a row
     * with the same id exists; otherwise a new row is created. The cache maps each source object
     * to its managed copy, so the same source is copied only once in one operation.
     */
    @SuppressWarnings("cast")
    public static FrequencyCapEntity copyOrUpdate(Realm realm, FrequencyCapEntity object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // An already-managed object from another thread throws. One from the same realm file is
        // returned unchanged, so the caller gets back the same object.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).getProxyState().realm != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy)object).getProxyState().realm;
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            if (otherRealm.configuration.path.equals(realm.configuration.path)) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (FrequencyCapEntity) cachedRealmObject;
        }

        FrequencyCapEntity realmObject = null;
        // With update, the row is found by primary key, and a null id looks for the row whose key
        // is null; for example, id "x" finds the row whose id column holds "x".
        if (update) {
            Table table = realm.schema.getTable(FrequencyCapEntity.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = Table.NO_MATCH;
            String value = object.realmGet$id();
            if (value == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, value);
            }
            if (rowIndex != Table.NO_MATCH) {
                // The finally block clears the context even when construction throws, so no later
                // proxy picks up this row by mistake.
                try {
                    UncheckedRow row = table.getUncheckedRow(rowIndex);
                    RealmSchema schema = realm.schema;
                    schema.checkIndices();
                    ColumnInfo columnInfo = schema.columnIndices.classToColumnInfoMap.get(FrequencyCapEntity.class);
                    List<String> excludeFields = Collections.emptyList();
                    objectContext.realm = realm;
                    objectContext.row = row;
                    objectContext.columnInfo = columnInfo;
                    objectContext.acceptDefaultValue = false;
                    objectContext.excludeFields = excludeFields;
                    realmObject = new FrequencyCapEntityRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            } else {
                // No row has this key, so the code below creates one instead.
                update = false;
            }
        }

        if (update) {
            // The existing row is overwritten field by field; for example, a stored value 1
            // becomes 5 when the source holds 5. The key stays as it is.
            realmObject.realmSet$measureAsString(object.realmGet$measureAsString());
            realmObject.realmSet$value(object.realmGet$value());
            realmObject.realmSet$expiresIn(object.realmGet$expiresIn());
        } else {
            realmObject = (FrequencyCapEntity) cache.get(object);
            if (realmObject != null) {
                return realmObject;
            }

            // The row is created with the source's id as its key, and it is cached before the
            // other fields are copied.
            realmObject = realm.createObjectInternal(FrequencyCapEntity.class, object.realmGet$id(), false, Collections.<String>emptyList());
            cache.put(object, (RealmObjectProxy) realmObject);
            realmObject.realmSet$measureAsString(object.realmGet$measureAsString());
            realmObject.realmSet$value(object.realmGet$value());
            realmObject.realmSet$expiresIn(object.realmGet$expiresIn());
        }
        return realmObject;
    }

    /**
     * Writes the object into the table through direct native calls and returns its row index. If a
     * row with the same id exists, its fields are overwritten; otherwise a row is created with
     * that key. The cache maps the source object to that index.
     */
    public static long insertOrUpdate(Realm realm, FrequencyCapEntity object, Map<RealmModel, Long> cache) {
        // An object already managed by a realm at the same path is not rewritten; its current row
        // index is returned.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).getProxyState().realm != null && 
                ((RealmObjectProxy)object).getProxyState().realm.configuration.path.equals(realm.configuration.path)) {
            return ((RealmObjectProxy)object).getProxyState().row.getIndex();
        }
        Table table = realm.schema.getTable(FrequencyCapEntity.class);
        long tableNativePtr = table.nativePtr;
        RealmSchema schema = realm.schema;
        schema.checkIndices();
        FrequencyCapEntityColumnInfo columnInfo = (FrequencyCapEntityColumnInfo) schema.columnIndices.classToColumnInfoMap.get(FrequencyCapEntity.class);
        long pkColumnIndex = table.getPrimaryKey();
        long rowIndex = Table.NO_MATCH;
        String value = object.realmGet$id();
        if (value == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, value);
        }
        if (rowIndex == Table.NO_MATCH) {
            // Only a missing key creates a row, so calling this twice with the same id updates one
            // row instead of adding a second.
            rowIndex = OsObject.createRowWithPrimaryKey(table, value);
        }
        cache.put(object, rowIndex);
        String realmGet$measureAsString = object.realmGet$measureAsString();
        if (realmGet$measureAsString != null) {
            // The trailing false marks these as ordinary writes, not defaults.
            Table.nativeSetString(tableNativePtr, columnInfo.measureAsStringIndex, rowIndex, realmGet$measureAsString, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.measureAsStringIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.valueIndex, rowIndex, object.realmGet$value(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.expiresInIndex, rowIndex, object.realmGet$expiresIn(), false);
        return rowIndex;
    }


    @Override
    public String toString() {
        // Returns a fixed text for a deleted or closed object instead of reading a row that is no
        // longer available.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("FrequencyCapEntity = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id() != null ? realmGet$id() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{measureAsString:");
        stringBuilder.append(realmGet$measureAsString() != null ? realmGet$measureAsString() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{value:");
        stringBuilder.append(realmGet$value());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{expiresIn:");
        stringBuilder.append(realmGet$expiresIn());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Hashes the same three parts that equals compares, so equal proxies always get equal hash
        // codes.
        String realmName = proxyState.realm.configuration.path;
        String tableName = proxyState.row.getTable().getName();
        long rowIndex = proxyState.row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits by XOR of its high and low halves; for example,
        // index 5 adds 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a plain unmanaged FrequencyCapEntity never equals a
        // proxy.
        if (o == null || FrequencyCapEntityRealmProxy.class != o.getClass()) return false;

        FrequencyCapEntityRealmProxy aFrequencyCapEntity = (FrequencyCapEntityRealmProxy)o;

        String path = proxyState.realm.configuration.path;
        String otherPath = aFrequencyCapEntity.proxyState.realm.configuration.path;
        // Proxies are equal only when they point at the same row of the same table in the same
        // realm file; the field values are never compared.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.row.getTable().getName();
        String otherTableName = aFrequencyCapEntity.proxyState.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.row.getIndex() !=
            aFrequencyCapEntity.proxyState.row.getIndex()) return false;

        return true;
    }
    
}
