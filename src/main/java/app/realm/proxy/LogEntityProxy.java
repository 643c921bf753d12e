/*
 * Maps a LogEntity onto one row of the LogEntity table. Static blocks fix the field names and a
 * schema of six STRING columns and one INTEGER column, and LogEntityColumnInfo resolves each field
 * to a column index in a Table. a() copies the column info, row and flags from the context in
 * BaseRealm.g_4 into columnInfo and proxyState, and every accessor then reads or writes
 * proxyState.c at an index from columnInfo, so a() must run before any accessor. Each setter takes
 * one of two paths, chosen by proxyState.b. equals and hashCode take identity from realm path,
 * table name and row index, never from field values.
 */
package app.realm.proxy;

import io.realm.BaseRealm;
import io.realm.ProxyState;
import io.realm.RealmFieldType;
import io.realm.RealmObject;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.text.TextHelpers;
import jp.welverix.ads.infrastructure.realm.entites.LogEntity;

@SuppressWarnings("all")
public class LogEntityProxy extends LogEntity
        implements RealmObjectProxy, LogEntityAccessors {

    /**
     * Names are in declaration order, the same order as the schema columns and the index fields in
     * LogEntityColumnInfo, and the list is wrapped unmodifiable so callers cannot change it.
     */
    public static final List<String> FIELD_NAMES;
    static {
        ArrayList arrayList = new ArrayList();
        arrayList.add("version");
        arrayList.add("timestamp");
        arrayList.add("placementId");
        arrayList.add("event");
        arrayList.add("adId");
        arrayList.add("option");
        arrayList.add("sequence");
        FIELD_NAMES = Collections.unmodifiableList(arrayList);
    }

    /**
     * Built once at class load. timestamp is the one INTEGER column and the one whose last builder
     * flag is true; the six STRING columns all pass false, false, false.
     */
    public static final OsObjectSchemaInfo schemaInfo;
    static {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("LogEntity");
        builder.b("version", RealmFieldType.STRING, false, false, false);
        builder.b("timestamp", RealmFieldType.INTEGER, false, false, true);
        builder.b("placementId", RealmFieldType.STRING, false, false, false);
        builder.b("event", RealmFieldType.STRING, false, false, false);
        builder.b("adId", RealmFieldType.STRING, false, false, false);
        builder.b("option", RealmFieldType.STRING, false, false, false);
        builder.b("sequence", RealmFieldType.STRING, false, false, false);
        schemaInfo = builder.c();
    }

    /**
     * Assigned only in a(), so it stays null until a() has run.
     */
    public LogEntityColumnInfo columnInfo;
    /**
     * Also assigned only in a(); its e holds the BaseRealm and its c the Row that every accessor
     * goes through.
     */
    public ProxyState<LogEntity> proxyState;

    /**
     * Holds one column index per persisted field; c copies all seven between instances.
     */
    public static final class LogEntityColumnInfo extends ColumnInfo {
        public long versionIndex;
        public long timestampIndex;
        public long placementIdIndex;
        public long eventIndex;
        public long adIdIndex;
        public long optionIndex;
        public long sequenceIndex;

        /**
         * Looks each column up by name and expected type in the given table. The 7 passed to super
         * equals the number of lookups below, so a new field needs both a higher count and another
         * lookup, plus a line in c.
         */
        public LogEntityColumnInfo(Table table) {
            super(7);
            versionIndex = this.a(table, "version", RealmFieldType.STRING);
            timestampIndex = this.a(table, "timestamp", RealmFieldType.INTEGER);
            placementIdIndex = this.a(table, "placementId", RealmFieldType.STRING);
            eventIndex = this.a(table, "event", RealmFieldType.STRING);
            adIdIndex = this.a(table, "adId", RealmFieldType.STRING);
            optionIndex = this.a(table, "option", RealmFieldType.STRING);
            sequenceIndex = this.a(table, "sequence", RealmFieldType.STRING);
        }

        /**
         * After super, c copies all seven indexes from the source into this new instance.
         */
        public LogEntityColumnInfo(ColumnInfo columnInfo, boolean mutable) {
            super(columnInfo, mutable);
            this.c(columnInfo, this);
        }

        @Override
        public final ColumnInfo b(boolean mutable) {
            return new LogEntityColumnInfo(this, mutable);
        }

        @Override
        public final void c(ColumnInfo src, ColumnInfo dst) {
            final LogEntityColumnInfo srcInfo = (LogEntityColumnInfo) src;
            final LogEntityColumnInfo dstInfo = (LogEntityColumnInfo) dst;
            dstInfo.versionIndex = srcInfo.versionIndex;
            dstInfo.timestampIndex = srcInfo.timestampIndex;
            dstInfo.placementIdIndex = srcInfo.placementIdIndex;
            dstInfo.eventIndex = srcInfo.eventIndex;
            dstInfo.adIdIndex = srcInfo.adIdIndex;
            dstInfo.optionIndex = srcInfo.optionIndex;
            dstInfo.sequenceIndex = srcInfo.sequenceIndex;
        }
    }

    public LogEntityProxy() {
        proxyState.b();
    }

    @Override
    public void a() {
        if (proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.g_4.get();
        columnInfo = (LogEntityColumnInfo) context.c;
        proxyState = new ProxyState<>(this);
        proxyState.e = context.a;
        proxyState.c = context.b;
        proxyState.f = context.d;
        proxyState.g = context.e;
    }

    /**
     * Like every getter here, this calls proxyState.e.h() before touching the row.
     */
    public String realmGet$version() {
        proxyState.e.h();
        return proxyState.c.getString(columnInfo.versionIndex);
    }

    /**
     * When proxyState.b is set, the write goes through the table calls E or G with a final true
     * argument and is skipped entirely if proxyState.f is false. Otherwise the row is written
     * directly after proxyState.e.h(). On both paths a null value is written as a null cell, not
     * skipped.
     */
    public void realmSet$version(String value) {
        if (proxyState.b) {
            if (!proxyState.f) return;
            final Row row = proxyState.c;
            if (value == null) {
                row.getTable().E(columnInfo.versionIndex, row.getIndex(), true);
            } else {
                row.getTable().G(columnInfo.versionIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.e.h();
        if (value == null) {
            proxyState.c.setNull(columnInfo.versionIndex);
        } else {
            proxyState.c.setString(columnInfo.versionIndex, value);
        }
    }

    /**
     * timestamp is a primitive long, so this getter has no null case.
     */
    public long realmGet$timestamp() {
        proxyState.e.h();
        return proxyState.c.getLong(columnInfo.timestampIndex);
    }

    /**
     * Same two-path shape as the string setters but with no null branch, since a long cannot be
     * null; D does the write on the proxyState.b path.
     */
    public void realmSet$timestamp(long value) {
        if (proxyState.b) {
            if (!proxyState.f) return;
            final Row row = proxyState.c;
            row.getTable().D(columnInfo.timestampIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.e.h();
        proxyState.c.setLong(columnInfo.timestampIndex, value);
    }

    public String realmGet$placementId() {
        proxyState.e.h();
        return proxyState.c.getString(columnInfo.placementIdIndex);
    }

    /**
     * Same two-path logic as realmSet$version, applied to placementIdIndex.
     */
    public void realmSet$placementId(String value) {
        if (proxyState.b) {
            if (!proxyState.f) return;
            final Row row = proxyState.c;
            if (value == null) {
                row.getTable().E(columnInfo.placementIdIndex, row.getIndex(), true);
            } else {
                row.getTable().G(columnInfo.placementIdIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.e.h();
        if (value == null) {
            proxyState.c.setNull(columnInfo.placementIdIndex);
        } else {
            proxyState.c.setString(columnInfo.placementIdIndex, value);
        }
    }

    public String realmGet$event() {
        proxyState.e.h();
        return proxyState.c.getString(columnInfo.eventIndex);
    }

    /**
     * Same two-path logic as realmSet$version, applied to eventIndex.
     */
    public void realmSet$event(String value) {
        if (proxyState.b) {
            if (!proxyState.f) return;
            final Row row = proxyState.c;
            if (value == null) {
                row.getTable().E(columnInfo.eventIndex, row.getIndex(), true);
            } else {
                row.getTable().G(columnInfo.eventIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.e.h();
        if (value == null) {
            proxyState.c.setNull(columnInfo.eventIndex);
        } else {
            proxyState.c.setString(columnInfo.eventIndex, value);
        }
    }

    public String realmGet$adId() {
        proxyState.e.h();
        return proxyState.c.getString(columnInfo.adIdIndex);
    }

    /**
     * Same two-path logic as realmSet$version, applied to adIdIndex.
     */
    public void realmSet$adId(String value) {
        if (proxyState.b) {
            if (!proxyState.f) return;
            final Row row = proxyState.c;
            if (value == null) {
                row.getTable().E(columnInfo.adIdIndex, row.getIndex(), true);
            } else {
                row.getTable().G(columnInfo.adIdIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.e.h();
        if (value == null) {
            proxyState.c.setNull(columnInfo.adIdIndex);
        } else {
            proxyState.c.setString(columnInfo.adIdIndex, value);
        }
    }

    public String realmGet$option() {
        proxyState.e.h();
        return proxyState.c.getString(columnInfo.optionIndex);
    }

    /**
     * Same two-path logic as realmSet$version, applied to optionIndex.
     */
    public void realmSet$option(String value) {
        if (proxyState.b) {
            if (!proxyState.f) return;
            final Row row = proxyState.c;
            if (value == null) {
                row.getTable().E(columnInfo.optionIndex, row.getIndex(), true);
            } else {
                row.getTable().G(columnInfo.optionIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.e.h();
        if (value == null) {
            proxyState.c.setNull(columnInfo.optionIndex);
        } else {
            proxyState.c.setString(columnInfo.optionIndex, value);
        }
    }

    public String realmGet$sequence() {
        proxyState.e.h();
        return proxyState.c.getString(columnInfo.sequenceIndex);
    }

    /**
     * Same two-path logic as realmSet$version, applied to sequenceIndex.
     */
    public void realmSet$sequence(String value) {
        if (proxyState.b) {
            if (!proxyState.f) return;
            final Row row = proxyState.c;
            if (value == null) {
                row.getTable().E(columnInfo.sequenceIndex, row.getIndex(), true);
            } else {
                row.getTable().G(columnInfo.sequenceIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.e.h();
        if (value == null) {
            proxyState.c.setNull(columnInfo.sequenceIndex);
        } else {
            proxyState.c.setString(columnInfo.sequenceIndex, value);
        }
    }

    @Override
    public ProxyState<?> b() {
        return proxyState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class is compared rather than using instanceof, so an instance of any subclass
        // never equals this one.
        if (o == null || LogEntityProxy.class != o.getClass()) return false;

        LogEntityProxy aLogEntity = (LogEntityProxy) o;

        String path = proxyState.e.b_3.c;
        String otherPath = aLogEntity.proxyState.e.b_3.c;
        // Null-safe comparison: two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.c.getTable().p();
        String otherTableName = aLogEntity.proxyState.c.getTable().p();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.c.getIndex() != aLogEntity.proxyState.c.getIndex()) return false;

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
        // Folds the 64-bit row index into an int by XORing its high half into its low half, as
        // Long.hashCode does.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = TextHelpers.newBuilderWithInitial("LogEntity = proxy[", "{version:");
        TextHelpers.appendFourStrings(stringBuilder, realmGet$version() != null ? realmGet$version() : "null", "}", ",", "{timestamp:");
        // timestamp is a long and is appended directly, so its closing brace, comma and the next
        // label are appended as separate calls.
        stringBuilder.append(realmGet$timestamp());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{placementId:");
        TextHelpers.appendFourStrings(stringBuilder, realmGet$placementId() != null ? realmGet$placementId() : "null", "}", ",", "{event:");
        TextHelpers.appendFourStrings(stringBuilder, realmGet$event() != null ? realmGet$event() : "null", "}", ",", "{adId:");
        TextHelpers.appendFourStrings(stringBuilder, realmGet$adId() != null ? realmGet$adId() : "null", "}", ",", "{option:");
        TextHelpers.appendFourStrings(stringBuilder, realmGet$option() != null ? realmGet$option() : "null", "}", ",", "{sequence:");
        return TextHelpers.appendThreeStrings(stringBuilder, realmGet$sequence() != null ? realmGet$sequence() : "null", "}", "]");
    }

}
