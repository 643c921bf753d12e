/*
 * Binds the RealmTab model to a table whose single column, "number", is an int primary key.
 * validateTable checks an existing table against that shape and returns a TabColumnInfo holding
 * the column index. That column info, the realm and the row reach a proxy through
 * BaseRealm.LOCAL_CONTEXT: copyOrUpdate fills the context before it constructs a proxy, and
 * injectObjectContext reads it. copyOrUpdate and insert both resolve a source object to a row
 * keyed by its number, reuse objects already managed by a realm with the same path, and record
 * what they resolve in the caller's map.
 */
package app.realm.proxy;

import app.util.text.TextHelpers;
import app.realm.proxy.internal.ColumnInfo;
import app.realm.proxy.internal.RealmObjectProxy;
import io.realm.RealmFieldType;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.Property;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.log.RealmLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.welverix.model.databases.RealmTab;

public class RealmTabProxy extends RealmTab
  implements RealmObjectProxy, RealmTabInterface
{
  /**
   * Holds the column index of "number". The copy constructor, copy and copyFrom move only that one
   * index between instances.
   */
  public static final class TabColumnInfo extends ColumnInfo
  {
    public long fieldIndex;
    public TabColumnInfo(Table paramTable)
    {
      super(1);
      // Looks up "number" as an INTEGER column in the given table and keeps the index that
      // addColumnDetails returns.
      fieldIndex = addColumnDetails(paramTable, "number", RealmFieldType.INTEGER);
    }
    public TabColumnInfo(ColumnInfo paramColumnInfo, boolean paramBoolean)
    {
      super(paramColumnInfo, paramBoolean);
      TabColumnInfo localTableColumnInfo = (TabColumnInfo) paramColumnInfo;
      fieldIndex = localTableColumnInfo.fieldIndex;
    }
    /**
     * Produces a new TabColumnInfo that carries the same fieldIndex and passes the flag on to
     * ColumnInfo.
     */
    @Override
    public final ColumnInfo copy(boolean paramBoolean) { return new TabColumnInfo(this, paramBoolean); }
    /**
     * Copies from the first argument into the second, so swapping them would overwrite the source.
     * Both arguments must be TabColumnInfo, or the casts throw ClassCastException.
     */
    @Override
    public final void copyFrom(ColumnInfo paramColumnInfo1, ColumnInfo paramColumnInfo2)
    {
      TabColumnInfo local1 = (TabColumnInfo) paramColumnInfo1;
      TabColumnInfo local2 = (TabColumnInfo) paramColumnInfo2;
      local2.fieldIndex = local1.fieldIndex;
    }
  }
  /**
   * The names of the persisted fields, here only "number"; callers cannot modify the list.
   */
  public static final List<String> fieldNames;
  static
  {
    ArrayList localArrayList1 = new ArrayList();
    localArrayList1.add("number");
    fieldNames = Collections.unmodifiableList(localArrayList1);
  }
  public TabColumnInfo columnInfo;
  public ProxyState<RealmTab> proxyState;
  /**
   * Built once when the class loads; it describes the expected "RealmTab" class with its one
   * property.
   */
  public static final OsObjectSchemaInfo schemaInfo = createExpectedObjectSchemaInfo();
  /**
   * Calls setConstructionFinished on proxyState, so proxyState must already be set when this body
   * runs. From then on realmSet$number throws instead of returning quietly.
   */
  public RealmTabProxy()
  {
    proxyState.setConstructionFinished();
  }
  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo()
  {
    ArrayList localArrayList1 = new ArrayList();
    // The name, type and three true flags passed to Property for "number". The loop below hands
    // each listed property's a field, together with the schema info's a field, to
    // nativeAddProperty.
    Property localProperty1 = new Property("number", RealmFieldType.INTEGER, true, true, true);
    localArrayList1.add(localProperty1);
    OsObjectSchemaInfo localOsObjectSchemaInfo1 = new OsObjectSchemaInfo("RealmTab", null);
    ArrayList localArrayList2 = localArrayList1;
    Iterator localIterator = localArrayList2.iterator();
    while (localIterator.hasNext()) {
      Property localProperty2 = (Property) localIterator.next();
      OsObjectSchemaInfo localOsObjectSchemaInfo2 = localOsObjectSchemaInfo1;
      OsObjectSchemaInfo.nativeAddProperty(localOsObjectSchemaInfo2.a, localProperty2.a);
    }
    return localOsObjectSchemaInfo1;
  }
  /**
   * Returns a managed RealmTab for paramRealmTab, checking in this order. It throws if the source
   * belongs to a realm on another thread. It returns the source itself if it already lives in a
   * realm with the same path. It returns any object already recorded in paramMap. When
   * paramBoolean is set, it wraps an existing row with the same number. Otherwise it creates a new
   * object keyed by that number.
   */
  public static RealmTab copyOrUpdate(Realm paramRealm, RealmTab paramRealmTab, boolean paramBoolean, Map<RealmModel, RealmObjectProxy> paramMap)
  {
    if ((paramRealmTab instanceof RealmObjectProxy) && (((RealmObjectProxy) paramRealmTab).getProxyState().realm != null) && (((RealmObjectProxy) paramRealmTab).getProxyState().realm.threadId != paramRealm.threadId)) {
      throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
    }
    if ((paramRealmTab instanceof RealmObjectProxy) && (((RealmObjectProxy) paramRealmTab).getProxyState().realm != null) && (((RealmObjectProxy) paramRealmTab).getProxyState().realm.configuration.path.equals(paramRealm.configuration.path))) {
      return paramRealmTab;
    }
    BaseRealm.RealmObjectContext localRealmObjectContext = (BaseRealm.RealmObjectContext) BaseRealm.LOCAL_CONTEXT.get();
    RealmObjectProxy localRealmModel = paramMap.get(paramRealmTab);
    if (localRealmModel != null) {
      return (RealmTab) localRealmModel;
    }
    RealmTab localRealmTab = null;
    boolean bool = paramBoolean;
    if (bool)
    {
      Table localTable = paramRealm.schema.getTable(RealmTab.class);
      // The table lookup by the source's number. A result of -1 turns the update path into the
      // create path below: for example, number 7 with no matching row gives -1, bool becomes
      // false, and createObjectInternal runs.
      long l1 = localTable.f(localTable.q(), paramRealmTab.realmGet$number());
      if (l1 != -1L) {
        try
        {
          UncheckedRow localUncheckedRow = localTable.t(l1);
          RealmSchema localRealmSchema = paramRealm.schema;
          localRealmSchema.checkThread();
          ColumnInfo localColumnInfo = localRealmSchema.columnInfos.columnInfoMap.get(RealmTab.class);
          List<String> localList = Collections.emptyList();
          // The shared context must hold the realm, row and column info before the proxy is
          // constructed, because injectObjectContext reads them from there. acceptDefaultValue is
          // passed as false and the exclusion list as empty.
          localRealmObjectContext.realm = paramRealm;
          localRealmObjectContext.row = localUncheckedRow;
          localRealmObjectContext.columnInfo = localColumnInfo;
          localRealmObjectContext.acceptDefaultValue = false;
          localRealmObjectContext.excludeFields = localList;
          // Because number is the only field and also the key, wrapping the found row is the whole
          // update; no value is written.
          localRealmTab = new RealmTabProxy();
          paramMap.put(paramRealmTab, (RealmObjectProxy) localRealmTab);
        }
        finally
        {
          // Clears the context even if construction throws, so the next proxy built from it cannot
          // pick up this row.
          localRealmObjectContext.clear();
        }
      } else {
        bool = false;
      }
    }
    if (bool) {
      return localRealmTab;
    }
    RealmObjectProxy localRealmModel1 = paramMap.get(paramRealmTab);
    if (localRealmModel1 != null) {
      localRealmTab = (RealmTab) localRealmModel1;
    } else {
      // Creates the object with the source's number as its key value. Registering it in paramMap
      // lets later calls with the same source reuse it.
      localRealmTab = paramRealm.createObjectInternal(RealmTab.class, paramRealmTab.realmGet$number(), false, Collections.emptyList());
      paramMap.put(paramRealmTab, (RealmObjectProxy) localRealmTab);
    }
    return localRealmTab;
  }
  /**
   * Returns a row index for paramRealmTab without building a proxy. An object already managed by a
   * realm with the same path yields its own row index. Otherwise a row whose number matches is
   * reused, and OsObject.a is called only when the search yields -1. The chosen index is stored in
   * paramMap under the source object.
   */
  public static long insert(Realm paramRealm, RealmTab paramRealmTab, Map<RealmModel, Long> paramMap)
  {
    if ((paramRealmTab instanceof RealmObjectProxy) && (((RealmObjectProxy) paramRealmTab).getProxyState().realm != null) && (((RealmObjectProxy) paramRealmTab).getProxyState().realm.configuration.path.equals(paramRealm.configuration.path))) {
      return ((RealmObjectProxy) paramRealmTab).getProxyState().row.getIndex();
    }
    Table localTable = paramRealm.schema.getTable(RealmTab.class);
    long l1 = localTable.a_4;
    RealmSchema localRealmSchema = paramRealm.schema;
    localRealmSchema.checkThread();
    TabColumnInfo localTableColumnInfo = (TabColumnInfo) localRealmSchema.columnInfos.columnInfoMap.get(RealmTab.class);
    long l2 = localTable.q();
    Integer localInteger1 = Integer.valueOf(paramRealmTab.realmGet$number());
    long l3;
    if (localInteger1 != null) {
      l3 = Table.nativeFindFirstInt(l1, l2, paramRealmTab.realmGet$number());
    } else {
      l3 = -1L;
    }
    if (l3 == -1L) {
      // For example, if number 42 is absent, the search returns -1, and the value returned by
      // OsObject.a becomes the index that is stored and returned.
      l3 = OsObject.a(localTable, paramRealmTab.realmGet$number());
    }
    paramMap.put(paramRealmTab, Long.valueOf(l3));
    return l3;
  }
  /**
   * Checks the existing table for this class against the expected shape and throws
   * RealmMigrationNeededException at the first mismatch. On success it returns a TabColumnInfo for
   * that table. paramBoolean relaxes just one rule: extra columns beyond the expected one are
   * logged instead of rejected.
   */
  public static TabColumnInfo validateTable(SharedRealm paramSharedRealm, boolean paramBoolean)
  {
    if (!SharedRealm.nativeHasTable(paramSharedRealm.g_4, "class_RealmTab")) {
      throw new RealmMigrationNeededException(paramSharedRealm.f.c, "The 'RealmTab' class is missing from the schema for this Realm.");
    }
    long l1 = SharedRealm.nativeGetTable(paramSharedRealm.g_4, "class_RealmTab");
    Table localTable = new Table(paramSharedRealm, l1);
    long l3 = localTable.k();
    // For example, a table reporting 3 columns throws when paramBoolean is false and only logs
    // when it is true. A count of 0 throws in either case.
    if (l3 != 1L) {
      if (l3 < 1L) {
        throw new RealmMigrationNeededException(paramSharedRealm.f.c, TextHelpers.concatLong("Field count is less than expected - expected 1 but was ", l3));
      } else if (!paramBoolean) {
        throw new RealmMigrationNeededException(paramSharedRealm.f.c, TextHelpers.concatLong("Field count is more than expected - expected 1 but was ", l3));
      } else {
        RealmLog.a("Field count is more than expected - expected 1 but was %1$d", l3);
      }
    }
    HashMap localHashMap1 = new HashMap();
    // The loop body is empty. Each step calls putRealmColumnType with localHashMap1, and its
    // return value becomes the next column index, so the loop ends once that value reaches l3. The
    // checks below then query the map by field name.
    for (long l2 = 0L; l2 < l3; l2 = TextHelpers.putRealmColumnType(localTable, l2, localHashMap1, localTable.m(l2), l2, 1L)) {
    }
    TabColumnInfo localTableColumnInfo = new TabColumnInfo(localTable);
    // The checks run in a fixed order and the first one that fails decides the message, so a
    // missing primary key is reported before a wrong type or a missing index.
    if (!localTable.v()) {
      throw new RealmMigrationNeededException(paramSharedRealm.f.c, "Primary key not defined for field 'number' in existing Realm file. @PrimaryKey was added.");
    } else if (localTable.q() != localTableColumnInfo.fieldIndex) {
      throw new RealmMigrationNeededException(paramSharedRealm.f.c, TextHelpers.appendTableColumnName(localTable, TextHelpers.newBuilderFromString("Primary Key annotation definition was changed, from field "), " to field number"));
    } else if (!localHashMap1.containsKey("number")) {
      throw new RealmMigrationNeededException(paramSharedRealm.f.c, "Missing field 'number' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    } else if (localHashMap1.get("number") != RealmFieldType.INTEGER) {
      throw new RealmMigrationNeededException(paramSharedRealm.f.c, "Invalid type 'int' for field 'number' in existing Realm file.");
    } else if (localTable.y(localTableColumnInfo.fieldIndex)) {
      throw new RealmMigrationNeededException(paramSharedRealm.f.c, "Field 'number' does support null values in the existing Realm file. Use corresponding boxed type for field 'number' or migrate using RealmObjectSchema.setNullable().");
    } else if (!localTable.x(localTable.l("number"))) {
      throw new RealmMigrationNeededException(paramSharedRealm.f.c, "Index not defined for field 'number' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
    }
    return localTableColumnInfo;
  }
  /**
   * Copies the shared context into a new ProxyState. It returns at once if proxyState is already
   * set, so repeated calls keep the first state. The context's column info must be a
   * TabColumnInfo, or the cast throws.
   */
  @Override
  public void injectObjectContext()
  {
    if (proxyState != null) {
      return;
    }
    BaseRealm.RealmObjectContext localRealmObjectContext = (BaseRealm.RealmObjectContext)BaseRealm.LOCAL_CONTEXT.get();
    columnInfo = ((TabColumnInfo) localRealmObjectContext.columnInfo);
    proxyState = new ProxyState(this);
    proxyState.realm = localRealmObjectContext.realm;
    proxyState.row = localRealmObjectContext.row;
    proxyState.acceptDefaultValue = localRealmObjectContext.acceptDefaultValue;
    proxyState.excludeFields = localRealmObjectContext.excludeFields;
  }
  @Override
  public ProxyState<?> getProxyState() { return proxyState; }
  /**
   * Equal only to another object of exactly the class RealmTabProxy, not a subclass, whose realm
   * path, table p() string and row index all match. A null path or string counts as equal only to
   * null.
   */
  @Override
  public boolean equals(Object paramObject) {
    if (this == paramObject) {
      return true;
    }
    if ((paramObject == null) || (RealmTabProxy.class != paramObject.getClass())) {
      return false;
    }
    RealmTabProxy local = (RealmTabProxy) paramObject;
    String str1 = proxyState.realm.configuration.path;
    String str2 = local.proxyState.realm.configuration.path;
    if (str1 != null ? !str1.equals(str2) : str2 != null) {
      return false;
    }
    String str3 = proxyState.row.getTable().p();
    String str4 = local.proxyState.row.getTable().p();
    if (str3 != null ? !str3.equals(str4) : str4 != null) {
      return false;
    }
    return proxyState.row.getIndex() == local.proxyState.row.getIndex();
  }
  /**
   * Combines the same three values that equals compares, so equal proxies hash alike. It starts at
   * 527, which is 17*31, and multiplies by 31 before each further value; null strings add 0. The
   * row index is folded to an int as (l1 >>> 32) ^ l1: index 5 gives 5, while 4294967297 (2^32+1)
   * gives 0.
   */
  @Override
  public int hashCode()
  {
    String str1 = proxyState.realm.configuration.path;
    String str2 = proxyState.row.getTable().p();
    long l1 = proxyState.row.getIndex();
    int i;
    i = 527 + (str1 != null ? str1.hashCode() : 0);
    i = i * 31 + (str2 != null ? str2.hashCode() : 0);
    return i * 31 + (int)(l1 >>> 32 ^ l1);
  }
  @Override
  public int realmGet$number()
  {
    proxyState.realm.checkIfValid();
    // Checks that the realm is still usable, then narrows the stored long to an int, keeping its
    // low 32 bits.
    return (int)proxyState.row.getLong(columnInfo.fieldIndex);
  }
  @Override
  public void realmSet$number(int paramInt)
  {
    // This setter never writes the number. Before construction finishes the call has no effect,
    // and afterwards it throws.
    if (!proxyState.constructionFinished)
    {
      return;
    }
    proxyState.realm.checkIfValid();
    throw new RealmException("Primary key field 'number' cannot be changed after object was created.");
  }
  @Override
  public String toString() {
    // An object that is not valid prints a fixed text instead of calling realmGet$number.
    if (!RealmObjectUtil.isValid(this)) {
      return "Invalid object";
    }
    return TextHelpers.newBuilderWithInitial("RealmTab = proxy[", "{number:").append(realmGet$number()).append("}").append("]").toString();
  }
}
