/*
 * Maps the RealmNewsTab model onto a twelve-column Realm table through a nested column-index
 * holder, an expected schema with its ordered field names, per-field accessors, a schema check,
 * two copy routines and row-based identity. Each getter and setter reads or writes the row held in
 * proxyState, at the column index kept in columnInfo, so realm$injectObjectContext must fill both
 * fields before any accessor runs. copyOrUpdate and insertOrUpdate move an unmanaged or foreign
 * object into a Realm keyed by id. validateTable checks a stored table against the twelve fields
 * before its column indices are used. The field list is repeated in the column holder, the
 * expected schema, FIELD_NAMES, validateTable, both copy routines and toString, so adding or
 * renaming a field means editing every one of those places.
 */
package app.realm.proxy;

import app.util.text.TextHelpers;
import io.realm.BaseRealm;
import io.realm.ProxyState;
import io.realm.Realm;
import io.realm.RealmFieldType;
import app.realm.proxy.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmSchema;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.log.RealmLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.welverix.model.databases.RealmNewsTab;

/**
 * Every overridden realmGet$ and realmSet$ goes to the backing row rather than to Java fields, and
 * equals, hashCode and toString are defined in terms of that row.
 */
public class NewsTabRealmProxy extends RealmNewsTab
        implements RealmObjectProxy, NewsTabRealmProxyInterface {

    /**
     * Keeps one table column index per field, so accessors never look a column up by name on each
     * call. One holder is resolved per table and copied as a mutable or immutable snapshot when
     * asked. The copy constructor and copy(ColumnInfo, ColumnInfo) must list the same fields as
     * the table constructor; a field left out of copy keeps Java's default of zero in the new
     * holder.
     */
    public static final class NewsTabColumnInfo extends ColumnInfo {

        /**
         * Each index is the value addColumnDetails returned for that field's name and type.
         * Accessors pass it straight to the row, so it must belong to the table the row came from.
         */
        public long idIndex;
        public long fullNameIndex;
        public long shortNameIndex;
        public long priorityIndex;
        public long typeIndex;
        public long iconURLIndex;
        public long logoURLIndex;
        public long backgroundURLIndex;
        public long hexColorIndex;
        public long descriptionIndex;
        public long autoDisplayIndex;
        public long isSubscribeIndex;

        /**
         * Resolves all twelve indices from the given table, pairing each name with the
         * RealmFieldType the accessors assume: INTEGER for id and priority, BOOLEAN for
         * autoDisplay and isSubscribe, and STRING for the other eight.
         */
        public NewsTabColumnInfo(Table table) {
            // The 12 given to the superclass matches the number of addColumnDetails calls below
            // and the count checked in validateTable.
            super(12);

            this.idIndex = addColumnDetails(table, "id", RealmFieldType.INTEGER);
            this.fullNameIndex = addColumnDetails(table, "fullName", RealmFieldType.STRING);
            this.shortNameIndex = addColumnDetails(table, "shortName", RealmFieldType.STRING);
            this.priorityIndex = addColumnDetails(table, "priority", RealmFieldType.INTEGER);
            this.typeIndex = addColumnDetails(table, "type", RealmFieldType.STRING);
            this.iconURLIndex = addColumnDetails(table, "iconURL", RealmFieldType.STRING);
            this.logoURLIndex = addColumnDetails(table, "logoURL", RealmFieldType.STRING);
            this.backgroundURLIndex = addColumnDetails(table, "backgroundURL", RealmFieldType.STRING);
            this.hexColorIndex = addColumnDetails(table, "hexColor", RealmFieldType.STRING);
            this.descriptionIndex = addColumnDetails(table, "description", RealmFieldType.STRING);
            this.autoDisplayIndex = addColumnDetails(table, "autoDisplay", RealmFieldType.BOOLEAN);
            this.isSubscribeIndex = addColumnDetails(table, "isSubscribe", RealmFieldType.BOOLEAN);
        }

        /**
         * The superclass takes the mutability flag, then copy(src, this) transfers the twelve
         * indices. src must be a NewsTabColumnInfo, or the cast inside copy fails.
         */
        public NewsTabColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Returns a fresh holder with the same indices. The mutable flag is only passed on to the
         * superclass.
         */
        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new NewsTabColumnInfo(this, mutable);
        }

        /**
         * Transfers every index from src to dst. Both arguments are cast first, so a holder from
         * any other model raises ClassCastException before any index is written.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final NewsTabColumnInfo src = (NewsTabColumnInfo) rawSrc;
            final NewsTabColumnInfo dst = (NewsTabColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.fullNameIndex = src.fullNameIndex;
            dst.shortNameIndex = src.shortNameIndex;
            dst.priorityIndex = src.priorityIndex;
            dst.typeIndex = src.typeIndex;
            dst.iconURLIndex = src.iconURLIndex;
            dst.logoURLIndex = src.logoURLIndex;
            dst.backgroundURLIndex = src.backgroundURLIndex;
            dst.hexColorIndex = src.hexColorIndex;
            dst.descriptionIndex = src.descriptionIndex;
            dst.autoDisplayIndex = src.autoDisplayIndex;
            dst.isSubscribeIndex = src.isSubscribeIndex;
        }
    }

    /**
     * Describes the table shape this model expects. It is built once, when the class loads, in the
     * static block below.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;
    /**
     * Field names in column order, the same order used by the column holder and the expected
     * schema.
     */
    public static final List<String> FIELD_NAMES;
    static {
        // One builder call per field, each with the name, its RealmFieldType and three boolean
        // flags. Only id passes true for all three flags. priority, autoDisplay and isSubscribe
        // pass true for the last flag only, and the eight string fields pass false for all three.
        // The calls follow the order of FIELD_NAMES.
        OsObjectSchemaInfo.b builder = new OsObjectSchemaInfo.b("RealmNewsTab");
        builder.b("id", RealmFieldType.INTEGER, true, true, true);
        builder.b("fullName", RealmFieldType.STRING, false, false, false);
        builder.b("shortName", RealmFieldType.STRING, false, false, false);
        builder.b("priority", RealmFieldType.INTEGER, false, false, true);
        builder.b("type", RealmFieldType.STRING, false, false, false);
        builder.b("iconURL", RealmFieldType.STRING, false, false, false);
        builder.b("logoURL", RealmFieldType.STRING, false, false, false);
        builder.b("backgroundURL", RealmFieldType.STRING, false, false, false);
        builder.b("hexColor", RealmFieldType.STRING, false, false, false);
        builder.b("description", RealmFieldType.STRING, false, false, false);
        builder.b("autoDisplay", RealmFieldType.BOOLEAN, false, false, true);
        builder.b("isSubscribe", RealmFieldType.BOOLEAN, false, false, true);
        expectedObjectSchemaInfo = builder.c();
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("id");
        fieldNames.add("fullName");
        fieldNames.add("shortName");
        fieldNames.add("priority");
        fieldNames.add("type");
        fieldNames.add("iconURL");
        fieldNames.add("logoURL");
        fieldNames.add("backgroundURL");
        fieldNames.add("hexColor");
        fieldNames.add("description");
        fieldNames.add("autoDisplay");
        fieldNames.add("isSubscribe");
        // The local list is reachable only through this read-only wrapper, so FIELD_NAMES cannot
        // change after the class loads.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Filled in realm$injectObjectContext from the shared object context. It stays null until
     * then, so an accessor that runs earlier fails with NullPointerException.
     */
    public NewsTabColumnInfo columnInfo;
    /**
     * Binds this proxy to its Realm and row. Its underConstruction and acceptDefaultValue flags
     * decide which branch each setter takes.
     */
    public ProxyState<RealmNewsTab> proxyState;

    /**
     * Once setConstructionFinished runs, every setter takes its managed branch: it checks the
     * Realm and writes the row, and realmSet$id throws.
     */
    public NewsTabRealmProxy() {
        // proxyState is injected by the model's constructor before this runs
        proxyState.setConstructionFinished();
    }

    /**
     * Pulls the realm, row, column holder and two construction options from
     * BaseRealm.objectContext, which the code creating the proxy must fill first. copyOrUpdate
     * does this right before new NewsTabRealmProxy() and clears the context afterwards.
     */
    @Override
    public void realm$injectObjectContext() {
        // Runs at most once per instance: a second call returns early, so a binding that is
        // already set is never replaced.
        if (this.proxyState != null) {
            return;
        }
        // The context's columnInfo is cast to NewsTabColumnInfo, so the context must have been
        // filled for RealmNewsTab. A holder from any other model throws ClassCastException here.
        final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        this.columnInfo = (NewsTabColumnInfo) context.columnInfo;
        this.proxyState = new ProxyState<RealmNewsTab>(this);
        proxyState.realm = context.realm;
        proxyState.row = context.row;
        // Controls whether setter calls made while underConstruction is on reach the row.
        // copyOrUpdate's update path sets it false, so those calls are dropped.
        proxyState.acceptDefaultValue = context.acceptDefaultValue;
        proxyState.excludeFields = context.excludeFields;
    }

    /**
     * Exposes the binding to the static routines. copyOrUpdate and insertOrUpdate read the realm
     * and row of their argument through this method.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Reads the key column as a long and narrows it to int, keeping only the low 32 bits. A stored
     * 4294967297 would come back as 1.
     */
    @Override
    public int realmGet$id() {
        proxyState.realm.checkIfValid();
        return (int) proxyState.row.getLong(columnInfo.idIndex);
    }

    /**
     * While under construction the call does nothing. The id reaches the row through
     * createObjectInternal in copyOrUpdate, not through this setter.
     */
    @Override
    public void realmSet$id(int value) {
        // The primary key may only be written while the object is under construction.
        if (proxyState.underConstruction) {
            return;
        }
        proxyState.realm.checkIfValid();
        // A managed object throws even when value equals the stored id, because no values are
        // compared. checkIfValid runs first, so a Realm that is not valid reports that problem
        // instead.
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    /**
     * Same read pattern as every getter: validate the Realm, then read the column at the index
     * cached in columnInfo.
     */
    @Override
    public String realmGet$fullName() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.fullNameIndex);
    }

    /**
     * Shared pattern for all eight string setters. During construction the value reaches the table
     * only when acceptDefaultValue is on, with a separate table call for null, and both calls pass
     * true as the last argument. After construction the Realm is validated, then null goes to
     * setNull and any other value to setString.
     */
    @Override
    public void realmSet$fullName(String value) {
        if (proxyState.underConstruction) {
            // With acceptDefaultValue off, the value is dropped and the row keeps what it already
            // holds.
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            // While construction is under way, writes go through the row's table at the row's own
            // index rather than through the row's setters.
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().E(columnInfo.fullNameIndex, row.getIndex(), true);
            } else {
                row.getTable().G(columnInfo.fullNameIndex, row.getIndex(), value, true);
            }
            return;
        }
        // Past construction this is a normal managed write, and checkIfValid fails before the row
        // is touched if the Realm is not valid.
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.fullNameIndex);
        } else {
            proxyState.row.setString(columnInfo.fullNameIndex, value);
        }
    }

    /**
     * Same as realmGet$fullName, reading shortNameIndex.
     */
    @Override
    public String realmGet$shortName() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.shortNameIndex);
    }

    /**
     * Same two branches as realmSet$fullName, applied to shortNameIndex.
     */
    @Override
    public void realmSet$shortName(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().E(columnInfo.shortNameIndex, row.getIndex(), true);
            } else {
                row.getTable().G(columnInfo.shortNameIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.shortNameIndex);
        } else {
            proxyState.row.setString(columnInfo.shortNameIndex, value);
        }
    }

    /**
     * Stored as a long and narrowed to int, so the same low-32-bit rule as realmGet$id applies.
     */
    @Override
    public int realmGet$priority() {
        proxyState.realm.checkIfValid();
        return (int) proxyState.row.getLong(columnInfo.priorityIndex);
    }

    /**
     * There is no null branch because the field is a primitive int. During construction the value
     * goes through the table only when acceptDefaultValue is on. After construction setLong widens
     * the value to long without loss.
     */
    @Override
    public void realmSet$priority(int value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            row.getTable().D(columnInfo.priorityIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        proxyState.row.setLong(columnInfo.priorityIndex, value);
    }

    /**
     * Reads typeIndex with the shared getter pattern.
     */
    @Override
    public String realmGet$type() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.typeIndex);
    }

    /**
     * Same two branches as realmSet$fullName, applied to typeIndex.
     */
    @Override
    public void realmSet$type(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().E(columnInfo.typeIndex, row.getIndex(), true);
            } else {
                row.getTable().G(columnInfo.typeIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.typeIndex);
        } else {
            proxyState.row.setString(columnInfo.typeIndex, value);
        }
    }

    /**
     * Reads iconURLIndex with the shared getter pattern.
     */
    @Override
    public String realmGet$iconURL() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.iconURLIndex);
    }

    /**
     * Same two branches as realmSet$fullName, applied to iconURLIndex.
     */
    @Override
    public void realmSet$iconURL(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().E(columnInfo.iconURLIndex, row.getIndex(), true);
            } else {
                row.getTable().G(columnInfo.iconURLIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.iconURLIndex);
        } else {
            proxyState.row.setString(columnInfo.iconURLIndex, value);
        }
    }

    /**
     * Reads logoURLIndex with the shared getter pattern.
     */
    @Override
    public String realmGet$logoURL() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.logoURLIndex);
    }

    /**
     * Same two branches as realmSet$fullName, applied to logoURLIndex.
     */
    @Override
    public void realmSet$logoURL(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().E(columnInfo.logoURLIndex, row.getIndex(), true);
            } else {
                row.getTable().G(columnInfo.logoURLIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.logoURLIndex);
        } else {
            proxyState.row.setString(columnInfo.logoURLIndex, value);
        }
    }

    /**
     * Reads backgroundURLIndex with the shared getter pattern.
     */
    @Override
    public String realmGet$backgroundURL() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.backgroundURLIndex);
    }

    /**
     * Same two branches as realmSet$fullName, applied to backgroundURLIndex.
     */
    @Override
    public void realmSet$backgroundURL(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().E(columnInfo.backgroundURLIndex, row.getIndex(), true);
            } else {
                row.getTable().G(columnInfo.backgroundURLIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.backgroundURLIndex);
        } else {
            proxyState.row.setString(columnInfo.backgroundURLIndex, value);
        }
    }

    /**
     * Reads hexColorIndex with the shared getter pattern.
     */
    @Override
    public String realmGet$hexColor() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.hexColorIndex);
    }

    /**
     * Same two branches as realmSet$fullName, applied to hexColorIndex.
     */
    @Override
    public void realmSet$hexColor(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().E(columnInfo.hexColorIndex, row.getIndex(), true);
            } else {
                row.getTable().G(columnInfo.hexColorIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.hexColorIndex);
        } else {
            proxyState.row.setString(columnInfo.hexColorIndex, value);
        }
    }

    /**
     * Reads descriptionIndex with the shared getter pattern.
     */
    @Override
    public String realmGet$description() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.descriptionIndex);
    }

    /**
     * Same two branches as realmSet$fullName, applied to descriptionIndex.
     */
    @Override
    public void realmSet$description(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().E(columnInfo.descriptionIndex, row.getIndex(), true);
            } else {
                row.getTable().G(columnInfo.descriptionIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.descriptionIndex);
        } else {
            proxyState.row.setString(columnInfo.descriptionIndex, value);
        }
    }

    /**
     * Reads the boolean column directly; there is no null handling because the field is a
     * primitive boolean.
     */
    @Override
    public boolean realmGet$autoDisplay() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getBoolean(columnInfo.autoDisplayIndex);
    }

    /**
     * Follows the same construction rule as realmSet$priority: the value is dropped unless
     * acceptDefaultValue is on, and otherwise written through the table. After construction it
     * goes to setBoolean on the row.
     */
    @Override
    public void realmSet$autoDisplay(boolean value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            row.getTable().C(columnInfo.autoDisplayIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        proxyState.row.setBoolean(columnInfo.autoDisplayIndex, value);
    }

    /**
     * Reads isSubscribeIndex the same way as realmGet$autoDisplay.
     */
    @Override
    public boolean realmGet$isSubscribe() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getBoolean(columnInfo.isSubscribeIndex);
    }

    /**
     * Same two branches as realmSet$autoDisplay, applied to isSubscribeIndex.
     */
    @Override
    public void realmSet$isSubscribe(boolean value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            row.getTable().C(columnInfo.isSubscribeIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        proxyState.row.setBoolean(columnInfo.isSubscribeIndex, value);
    }

    /**
     * Checks that the Realm holds a RealmNewsTab table matching this model and returns the column
     * holder built from it. The checks run in a fixed order: table presence, column count, primary
     * key, then each field in schema order. The first failure throws
     * RealmMigrationNeededException, so one call reports only one mismatch. allowExtraColumns
     * relaxes only the too-many-columns case.
     */
    public static NewsTabColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        // The stored table name is the model name with the class_ prefix in front of it.
        if (!SharedRealm.nativeHasTable(sharedRealm.g_4, "class_RealmNewsTab")) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "The 'RealmNewsTab' class is missing from the schema for this Realm.");
        }
        final long tablePtr = SharedRealm.nativeGetTable(sharedRealm.g_4, "class_RealmNewsTab");
        final Table table = new Table(sharedRealm, tablePtr);
        // Example: 11 columns always throws. 14 columns throws unless allowExtraColumns is true,
        // in which case a message goes to RealmLog.a and the checks continue. Exactly 12 skips
        // this block.
        final long columnCount = table.k();
        if (columnCount != 12) {
            if (columnCount < 12) {
                throw new RealmMigrationNeededException(sharedRealm.f.c, "Field count is less than expected - expected 12 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.a("Field count is more than expected - expected 12 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.f.c, "Field count is more than expected - expected 12 but was " + columnCount);
            }
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // The loop has no body and advances i by the helper's return value. The per-field checks
        // below read names and types only from columnTypes, so this loop must run before them.
        for (long i = 0; i < columnCount; i = TextHelpers.putRealmColumnType(table, i, columnTypes, table.m(i), i, 1L)) {}

        // Built before the remaining checks because the primary-key comparison and the per-field
        // checks address columns through its indices.
        final NewsTabColumnInfo columnInfo = new NewsTabColumnInfo(table);

        // The next two checks carry primary-key messages. The first depends only on table.v(). The
        // second compares table.q() with idIndex, and its message is assembled by the TextHelpers
        // calls.
        if (!table.v()) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Primary key not defined for field 'id' in existing Realm file. @PrimaryKey was added.");
        }
        if (table.q() != columnInfo.idIndex) {
            throw new RealmMigrationNeededException(sharedRealm.f.c,
                    TextHelpers.appendPrimaryKeyName(table,
                            TextHelpers.newBuilder("Primary Key annotation definition was changed, from field "),
                            " to field id"));
        }
        // Each field goes through the same sequence: its name must be present in columnTypes, then
        // its RealmFieldType must match exactly, then a per-column check calls table.y. For the
        // int and boolean fields a true result throws, and for the string fields a false result
        // throws. Each message states the condition that branch reports.
        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("id") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Invalid type 'int' for field 'id' in existing Realm file.");
        }
        if (table.y(columnInfo.idIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Field 'id' does support null values in the existing Realm file. Use corresponding boxed type for field 'id' or migrate using RealmObjectSchema.setNullable().");
        }
        // id alone gets a fourth check, on the column that table.l finds by name; its message
        // concerns the search index.
        if (!table.x(table.l("id"))) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Index not defined for field 'id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        // fullName starts the eight string fields, each with the same presence, type and table.y
        // sequence.
        if (!columnTypes.containsKey("fullName")) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Missing field 'fullName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("fullName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Invalid type 'String' for field 'fullName' in existing Realm file.");
        }
        if (!table.y(columnInfo.fullNameIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Field 'fullName' is required. Either set @Required to field 'fullName' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("shortName")) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Missing field 'shortName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("shortName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Invalid type 'String' for field 'shortName' in existing Realm file.");
        }
        if (!table.y(columnInfo.shortNameIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Field 'shortName' is required. Either set @Required to field 'shortName' or migrate using RealmObjectSchema.setNullable().");
        }
        // priority follows the id pattern without the index check: presence, INTEGER type, then a
        // throw when table.y is true.
        if (!columnTypes.containsKey("priority")) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Missing field 'priority' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("priority") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Invalid type 'int' for field 'priority' in existing Realm file.");
        }
        if (table.y(columnInfo.priorityIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Field 'priority' does support null values in the existing Realm file. Use corresponding boxed type for field 'priority' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("type")) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Missing field 'type' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("type") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Invalid type 'String' for field 'type' in existing Realm file.");
        }
        if (!table.y(columnInfo.typeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Field 'type' is required. Either set @Required to field 'type' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("iconURL")) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Missing field 'iconURL' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("iconURL") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Invalid type 'String' for field 'iconURL' in existing Realm file.");
        }
        if (!table.y(columnInfo.iconURLIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Field 'iconURL' is required. Either set @Required to field 'iconURL' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("logoURL")) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Missing field 'logoURL' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("logoURL") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Invalid type 'String' for field 'logoURL' in existing Realm file.");
        }
        if (!table.y(columnInfo.logoURLIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Field 'logoURL' is required. Either set @Required to field 'logoURL' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("backgroundURL")) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Missing field 'backgroundURL' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("backgroundURL") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Invalid type 'String' for field 'backgroundURL' in existing Realm file.");
        }
        if (!table.y(columnInfo.backgroundURLIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Field 'backgroundURL' is required. Either set @Required to field 'backgroundURL' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("hexColor")) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Missing field 'hexColor' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("hexColor") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Invalid type 'String' for field 'hexColor' in existing Realm file.");
        }
        if (!table.y(columnInfo.hexColorIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Field 'hexColor' is required. Either set @Required to field 'hexColor' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("description")) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Missing field 'description' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("description") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Invalid type 'String' for field 'description' in existing Realm file.");
        }
        if (!table.y(columnInfo.descriptionIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Field 'description' is required. Either set @Required to field 'description' or migrate using RealmObjectSchema.setNullable().");
        }
        // The two boolean fields end the sequence and follow the same pattern as priority, with
        // BOOLEAN as the expected type.
        if (!columnTypes.containsKey("autoDisplay")) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Missing field 'autoDisplay' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("autoDisplay") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Invalid type 'boolean' for field 'autoDisplay' in existing Realm file.");
        }
        if (table.y(columnInfo.autoDisplayIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Field 'autoDisplay' does support null values in the existing Realm file. Use corresponding boxed type for field 'autoDisplay' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("isSubscribe")) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Missing field 'isSubscribe' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isSubscribe") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Invalid type 'boolean' for field 'isSubscribe' in existing Realm file.");
        }
        if (table.y(columnInfo.isSubscribeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.f.c, "Field 'isSubscribe' does support null values in the existing Realm file. Use corresponding boxed type for field 'isSubscribe' or migrate using RealmObjectSchema.setNullable().");
        }
        // Reached only when every check passes. The holder returned is the one built above, not a
        // copy.
        return columnInfo;
    }

    /**
     * Returns a managed RealmNewsTab in realm that holds object's values, reusing any proxy
     * already stored for object in cache. An object already managed by a Realm with an equal
     * configuration.c comes back unchanged, and a managed object from another thread is rejected.
     * With update true and an existing row for the same id, that row's proxy is filled from
     * object; otherwise a new row keyed by object's id is created and filled. The input is read
     * through its getters, so both proxies and plain model instances work.
     */
    public static RealmNewsTab copyOrUpdate(Realm realm, RealmNewsTab object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Only objects already bound to a Realm are checked. Comparing threadId rejects one from a
        // Realm on a different thread with IllegalArgumentException before anything is read from
        // it.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().realm != null) {
            final BaseRealm realm$realm = ((RealmObjectProxy) object).realmGet$proxyState().realm;
            if (realm$realm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
        }
        // Equal configuration.c values mean the object already belongs here, so it is returned
        // without copying and without touching the cache.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().realm != null
                && ((RealmObjectProxy) object).realmGet$proxyState().realm.configuration.c.equals(realm.configuration.c)) {
            return object;
        }
        // The update path below fills this shared context just before constructing the proxy.
        final BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        // The cache maps source objects to their managed copies, so an object seen again with the
        // same cache returns the proxy stored the first time.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (RealmNewsTab) cachedRealmObject;
        }

        NewsTabRealmProxy realmObject = null;
        // canUpdate starts as the caller's request and drops to false when no row has object's id,
        // which sends the call to the create path.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.schema.getTable(RealmNewsTab.class);
            long pkColumnIndex = table.q();
            // Looks up the row whose key column holds object's id; Table.NO_MATCH means no such
            // row exists.
            long rowIndex = table.f(pkColumnIndex, object.realmGet$id());
            if (rowIndex != Table.NO_MATCH) {
                try {
                    UncheckedRow row = table.t(rowIndex);
                    RealmSchema schema = realm.schema;
                    // The holder for RealmNewsTab is read from the schema after schema.b(). It
                    // reaches the proxy through objectContext, not through a constructor argument.
                    schema.b();
                    ColumnInfo columnInfo = schema.f.b.get(RealmNewsTab.class);
                    List<String> excludeFields = Collections.emptyList();
                    objectContext.realm = realm;
                    objectContext.row = row;
                    objectContext.columnInfo = columnInfo;
                    // acceptDefaultValue false turns setter calls made during construction into
                    // no-ops, so the existing row is not overwritten before the explicit copy
                    // below.
                    objectContext.acceptDefaultValue = false;
                    objectContext.excludeFields = excludeFields;
                    // Construction reads the context just filled, which binds this proxy to the
                    // found row. The proxy is cached at once, so the entry exists before any field
                    // is copied.
                    realmObject = new NewsTabRealmProxy();
                    cache.put(object, realmObject);
                } finally {
                    // Clearing in finally empties the shared context even if construction throws,
                    // so a later construction cannot pick up this row.
                    objectContext.clear();
                }
            } else {
                canUpdate = false;
            }
        }

        // Construction has finished by now, so these setters take the managed branch and overwrite
        // every non-key field of the existing row. id is left out because realmSet$id would throw.
        if (canUpdate) {
            realmObject.realmSet$fullName(object.realmGet$fullName());
            realmObject.realmSet$shortName(object.realmGet$shortName());
            realmObject.realmSet$priority(object.realmGet$priority());
            realmObject.realmSet$type(object.realmGet$type());
            realmObject.realmSet$iconURL(object.realmGet$iconURL());
            realmObject.realmSet$logoURL(object.realmGet$logoURL());
            realmObject.realmSet$backgroundURL(object.realmGet$backgroundURL());
            realmObject.realmSet$hexColor(object.realmGet$hexColor());
            realmObject.realmSet$description(object.realmGet$description());
            realmObject.realmSet$autoDisplay(object.realmGet$autoDisplay());
            realmObject.realmSet$isSubscribe(object.realmGet$isSubscribe());
            return realmObject;
        }
        RealmNewsTab realmObj;
        RealmObjectProxy proxy = cache.get(object);
        if (proxy != null) {
            realmObj = (RealmNewsTab) proxy;
        } else {
            // On the create path the id goes to createObjectInternal, along with false and an
            // empty list passed straight through. The result is cast to RealmObjectProxy for the
            // cache, so it must be a proxy.
            realmObj = realm.createObjectInternal(RealmNewsTab.class,
                object.realmGet$id(),
                false,
                Collections.<String>emptyList());
            // Cached before the field copies, as on the update path.
            cache.put(object, (RealmObjectProxy) realmObj);
            // The eleven non-key fields are copied in schema order through managed setters, so a
            // null string in object becomes setNull on the new row.
            realmObj.realmSet$fullName(object.realmGet$fullName());
            realmObj.realmSet$shortName(object.realmGet$shortName());
            realmObj.realmSet$priority(object.realmGet$priority());
            realmObj.realmSet$type(object.realmGet$type());
            realmObj.realmSet$iconURL(object.realmGet$iconURL());
            realmObj.realmSet$logoURL(object.realmGet$logoURL());
            realmObj.realmSet$backgroundURL(object.realmGet$backgroundURL());
            realmObj.realmSet$hexColor(object.realmGet$hexColor());
            realmObj.realmSet$description(object.realmGet$description());
            realmObj.realmSet$autoDisplay(object.realmGet$autoDisplay());
            realmObj.realmSet$isSubscribe(object.realmGet$isSubscribe());
        }
        return realmObj;
    }

    /**
     * Writes object's values straight into the table and returns the row index, without building a
     * proxy. An object already managed by a Realm with an equal configuration.c is not rewritten;
     * its current row index is returned. Otherwise the row with the same id is reused if it
     * exists, or a new one is made, and every non-key field is overwritten, with null strings
     * stored as nulls. Unlike copyOrUpdate, there is no thread check and the cache is only
     * written, never read.
     */
    public static long insertOrUpdate(Realm realm, RealmNewsTab object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().realm != null
                && ((RealmObjectProxy) object).realmGet$proxyState().realm.configuration.c.equals(realm.configuration.c)) {
            return ((RealmObjectProxy) object).realmGet$proxyState().row.getIndex();
        }
        // table.a_4 is the first argument of every native call below, so all writes go to the
        // RealmNewsTab table resolved here.
        Table table = realm.schema.getTable(RealmNewsTab.class);
        long tableNativePtr = table.a_4;
        RealmSchema schema = realm.schema;
        schema.b();
        // The holder is read from the schema after schema.b() and cast to NewsTabColumnInfo, which
        // supplies the indices used by the native setters.
        NewsTabColumnInfo columnInfo = (NewsTabColumnInfo) schema.f.b.get(RealmNewsTab.class);
        long pkColumnIndex = table.q();
        Object primaryKeyValue = object.realmGet$id();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            // Searches the key column for object's id; rowIndex stays Table.NO_MATCH when no row
            // holds it.
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$id());
        }
        if (rowIndex == Table.NO_MATCH) {
            // When no row matches, the index comes from OsObject.a with the id boxed as an Integer
            // instead.
            rowIndex = OsObject.a(table, Integer.valueOf(object.realmGet$id()));
        }
        // Recorded before the field writes. This map holds row indices, not proxies as in
        // copyOrUpdate.
        cache.put(object, rowIndex);
        // Each string is read once into a local, then written with nativeSetString, or with
        // nativeSetNull when it is null. Every native write in this method passes false as its
        // last argument.
        String realmGet$fullName = object.realmGet$fullName();
        if (realmGet$fullName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.fullNameIndex, rowIndex, realmGet$fullName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.fullNameIndex, rowIndex, false);
        }
        String realmGet$shortName = object.realmGet$shortName();
        if (realmGet$shortName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.shortNameIndex, rowIndex, realmGet$shortName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.shortNameIndex, rowIndex, false);
        }
        // priority, autoDisplay and isSubscribe are primitives, so they are written without a null
        // branch.
        Table.nativeSetLong(tableNativePtr, columnInfo.priorityIndex, rowIndex, object.realmGet$priority(), false);
        String realmGet$type = object.realmGet$type();
        if (realmGet$type != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.typeIndex, rowIndex, realmGet$type, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.typeIndex, rowIndex, false);
        }
        String realmGet$iconURL = object.realmGet$iconURL();
        if (realmGet$iconURL != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.iconURLIndex, rowIndex, realmGet$iconURL, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.iconURLIndex, rowIndex, false);
        }
        String realmGet$logoURL = object.realmGet$logoURL();
        if (realmGet$logoURL != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.logoURLIndex, rowIndex, realmGet$logoURL, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.logoURLIndex, rowIndex, false);
        }
        String realmGet$backgroundURL = object.realmGet$backgroundURL();
        if (realmGet$backgroundURL != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.backgroundURLIndex, rowIndex, realmGet$backgroundURL, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.backgroundURLIndex, rowIndex, false);
        }
        String realmGet$hexColor = object.realmGet$hexColor();
        if (realmGet$hexColor != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.hexColorIndex, rowIndex, realmGet$hexColor, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.hexColorIndex, rowIndex, false);
        }
        String realmGet$description = object.realmGet$description();
        if (realmGet$description != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.descriptionIndex, rowIndex, realmGet$description, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.descriptionIndex, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.autoDisplayIndex, rowIndex, object.realmGet$autoDisplay(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isSubscribeIndex, rowIndex, object.realmGet$isSubscribe(), false);
        // The index of the reused or new row, the same value stored in cache.
        return rowIndex;
    }

    /**
     * Two proxies are equal only when they have exactly the same class, and their configuration.c
     * strings, their table names read through p() and their row indices all match. A RealmNewsTab
     * that isn't this proxy class is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null) {
            Class<?> otherClass = o.getClass();
            // An exact class match rather than instanceof, so an instance of any subclass never
            // compares equal.
            if (NewsTabRealmProxy.class == otherClass) {
                NewsTabRealmProxy other = (NewsTabRealmProxy) o;
                String path = proxyState.realm.configuration.c;
                String otherPath = other.proxyState.realm.configuration.c;
                // Null-safe comparison: two nulls count as a match, one null and one non-null as a
                // mismatch.
                if (path != null ? !path.equals(otherPath) : otherPath != null) {
                    return false;
                }
                String tableName = proxyState.row.getTable().p();
                String otherTableName = other.proxyState.row.getTable().p();
                if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) {
                    return false;
                }
                // Once the Realm and table agree, the row index decides. Two distinct proxy
                // objects over one row are equal.
                return proxyState.row.getIndex() == other.proxyState.row.getIndex();
            }
        }
        return false;
    }

    /**
     * Built from the same three inputs as equals, so equal proxies hash alike. Example with a null
     * configuration.c, a null table name and row 5: (527 * 31) * 31 + 5 = 506452.
     */
    @Override
    public int hashCode() {
        ProxyState<RealmNewsTab> state = proxyState;
        String path = state.realm.configuration.c;
        String tableName = state.row.getTable().p();
        long rowIndex = proxyState.row.getIndex();
        // The row index is folded to 32 bits by XOR of its high and low halves before the int
        // cast. For 4294967297 both halves are 1, so the fold gives 0.
        return ((527 + (path != null ? path.hashCode() : 0)) * 31 + (tableName != null ? tableName.hashCode() : 0)) * 31
                + (int) (rowIndex >>> 32 ^ rowIndex);
    }

    /**
     * Returns the placeholder when RealmObject.isValid is false, so neither the getters nor
     * checkIfValid run on an invalid object.
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // The pieces passed to the builder and to the TextHelpers calls follow schema order, each
        // field written as a name with its value inside braces, with commas between fields.
        StringBuilder stringBuilder = TextHelpers.newBuilderWithInitial("RealmNewsTab = proxy[", "{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fullName:");
        // Each string getter runs twice, once for the null test and once for the value. A null
        // value is replaced by the text null.
        TextHelpers.appendFourStrings(stringBuilder, realmGet$fullName() != null ? realmGet$fullName() : "null", "}", ",", "{shortName:");
        TextHelpers.appendFourStrings(stringBuilder, realmGet$shortName() != null ? realmGet$shortName() : "null", "}", ",", "{priority:");
        stringBuilder.append(realmGet$priority());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{type:");
        TextHelpers.appendFourStrings(stringBuilder, realmGet$type() != null ? realmGet$type() : "null", "}", ",", "{iconURL:");
        TextHelpers.appendFourStrings(stringBuilder, realmGet$iconURL() != null ? realmGet$iconURL() : "null", "}", ",", "{logoURL:");
        TextHelpers.appendFourStrings(stringBuilder, realmGet$logoURL() != null ? realmGet$logoURL() : "null", "}", ",", "{backgroundURL:");
        TextHelpers.appendFourStrings(stringBuilder, realmGet$backgroundURL() != null ? realmGet$backgroundURL() : "null", "}", ",", "{hexColor:");
        TextHelpers.appendFourStrings(stringBuilder, realmGet$hexColor() != null ? realmGet$hexColor() : "null", "}", ",", "{description:");
        TextHelpers.appendFourStrings(stringBuilder, realmGet$description() != null ? realmGet$description() : "null", "}", ",", "{autoDisplay:");
        // The two booleans are appended directly, and the closing brace and bracket go to
        // appendTwoStrings, whose result is returned.
        return TextHelpers.appendTwoStrings(stringBuilder.append(realmGet$autoDisplay()).append("}").append(",").append("{isSubscribe:")
                .append(realmGet$isSubscribe()), "}", "]");
    }

}
