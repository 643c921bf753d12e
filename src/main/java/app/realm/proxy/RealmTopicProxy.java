/*
 * Binds the RealmTopic model to a table whose single column, "name", is a String primary key.
 * validateTable checks an existing table against that shape and returns a TopicColumnInfo with the
 * column index. That column info travels to proxies, together with the realm and row, through
 * BaseRealm.LOCAL_CONTEXT: copyOrUpdate fills the context before constructing a proxy, and
 * injectObjectContext reads it. copyOrUpdate and insert both resolve a source object to a row
 * keyed by its name, reuse objects already managed by a realm with the same path, and record the
 * outcome in the caller's map.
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

import jp.welverix.model.databases.RealmTopic;

public class RealmTopicProxy extends RealmTopic
  implements RealmObjectProxy, RealmTopicInterface
{
  /**
   * Holds the column index of "name". Copying between instances moves only that one index.
   */
  public static final class TopicColumnInfo extends ColumnInfo
  {
    public long fieldIndex;
    public TopicColumnInfo(Table paramTable)
    {
      super(1);
      // Looks up "name" as a STRING column in the given table and keeps the index that
      // addColumnDetails returns.
      fieldIndex = addColumnDetails(paramTable, "name", RealmFieldType.STRING);
    }
    public TopicColumnInfo(ColumnInfo paramColumnInfo, boolean paramBoolean)
    {
      super(paramColumnInfo, paramBoolean);
      TopicColumnInfo localTableColumnInfo = (TopicColumnInfo) paramColumnInfo;
      fieldIndex = localTableColumnInfo.fieldIndex;
    }
    /**
     * Returns a new TopicColumnInfo with the same fieldIndex and passes the flag on to ColumnInfo.
     */
    @Override
    public final ColumnInfo copy(boolean paramBoolean) { return new TopicColumnInfo(this, paramBoolean); }
    /**
     * Direction matters: the first argument is the source and the second the target. Both must be
     * TopicColumnInfo, or the casts throw ClassCastException.
     */
    @Override
    public final void copyFrom(ColumnInfo paramColumnInfo1, ColumnInfo paramColumnInfo2)
    {
      TopicColumnInfo local1 = (TopicColumnInfo) paramColumnInfo1;
      TopicColumnInfo local2 = (TopicColumnInfo) paramColumnInfo2;
      local2.fieldIndex = local1.fieldIndex;
    }
  }
  /**
   * The persisted field names, here only "name"; the list is unmodifiable.
   */
  public static final List<String> fieldNames;
  static
  {
    ArrayList localArrayList1 = new ArrayList();
    localArrayList1.add("name");
    fieldNames = Collections.unmodifiableList(localArrayList1);
  }
  public TopicColumnInfo columnInfo;
  public ProxyState<RealmTopic> proxyState;
  /**
   * Created once at class load; it describes the expected "RealmTopic" class with its single
   * property.
   */
  public static final OsObjectSchemaInfo schemaInfo = createExpectedObjectSchemaInfo();
  /**
   * proxyState must be set before this body runs, or the call fails. After
   * setConstructionFinished, realmSet$name throws instead of doing nothing.
   */
  public RealmTopicProxy()
  {
    proxyState.setConstructionFinished();
  }
  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo()
  {
    ArrayList localArrayList1 = new ArrayList();
    // The "name" property with type STRING and three true flags. The loop then hands each
    // property's a field, with the schema info's a field, to nativeAddProperty.
    Property localProperty1 = new Property("name", RealmFieldType.STRING, true, true, true);
    localArrayList1.add(localProperty1);
    OsObjectSchemaInfo localOsObjectSchemaInfo1 = new OsObjectSchemaInfo("RealmTopic", null);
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
   * Resolves paramRealmTopic to a managed RealmTopic, checking in this order. It throws for a
   * source owned by a realm on another thread. It returns the source unchanged if its realm has
   * the same path. It returns the object recorded in paramMap if there is one. With paramBoolean
   * set, it wraps the existing row that has the same name. Otherwise it creates a new object keyed
   * by the name.
   */
  public static RealmTopic copyOrUpdate(Realm paramRealm, RealmTopic paramRealmTopic, boolean paramBoolean, Map<RealmModel, RealmObjectProxy> paramMap)
  {
    if ((paramRealmTopic instanceof RealmObjectProxy) && (((RealmObjectProxy) paramRealmTopic).getProxyState().realm != null) && (((RealmObjectProxy) paramRealmTopic).getProxyState().realm.threadId != paramRealm.threadId)) {
      throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
    }
    if ((paramRealmTopic instanceof RealmObjectProxy) && (((RealmObjectProxy) paramRealmTopic).getProxyState().realm != null) && (((RealmObjectProxy) paramRealmTopic).getProxyState().realm.configuration.path.equals(paramRealm.configuration.path))) {
      return paramRealmTopic;
    }
    BaseRealm.RealmObjectContext localRealmObjectContext = (BaseRealm.RealmObjectContext) BaseRealm.LOCAL_CONTEXT.get();
    RealmObjectProxy localRealmModel = paramMap.get(paramRealmTopic);
    if (localRealmModel != null) {
      return (RealmTopic) localRealmModel;
    }
    RealmTopic localRealmTopic = null;
    boolean bool = paramBoolean;
    if (bool)
    {
      Table localTable = paramRealm.schema.getTable(RealmTopic.class);
      // The table lookup by the source's name; -1 means there is no match. For example, name
      // "news" with no matching row gives -1, so bool becomes false and the create path below
      // runs.
      long l1 = localTable.h(localTable.q(), paramRealmTopic.realmGet$name());
      if (l1 != -1L) {
        try
        {
          UncheckedRow localUncheckedRow = localTable.t(l1);
          RealmSchema localRealmSchema = paramRealm.schema;
          localRealmSchema.checkThread();
          ColumnInfo localColumnInfo = localRealmSchema.columnInfos.columnInfoMap.get(RealmTopic.class);
          List<String> localList = Collections.emptyList();
          // The context is filled before the proxy is built, because injectObjectContext takes the
          // realm, row and column info from it. Default values are not accepted, and no fields are
          // excluded.
          localRealmObjectContext.realm = paramRealm;
          localRealmObjectContext.row = localUncheckedRow;
          localRealmObjectContext.columnInfo = localColumnInfo;
          localRealmObjectContext.acceptDefaultValue = false;
          localRealmObjectContext.excludeFields = localList;
          // With name as the only field and the key, wrapping the found row completes the update;
          // no value is written.
          localRealmTopic = new RealmTopicProxy();
          paramMap.put(paramRealmTopic, (RealmObjectProxy) localRealmTopic);
        }
        finally
        {
          // Runs even if construction throws, so stale row and realm values never remain in the
          // shared context.
          localRealmObjectContext.clear();
        }
      } else {
        bool = false;
      }
    }
    if (bool) {
      return localRealmTopic;
    }
    RealmObjectProxy localRealmModel1 = paramMap.get(paramRealmTopic);
    if (localRealmModel1 != null) {
      localRealmTopic = (RealmTopic) localRealmModel1;
    } else {
      // Creates the object using the source's name as its key. Storing it in paramMap lets
      // repeated references to the same source resolve to it.
      localRealmTopic = paramRealm.createObjectInternal(RealmTopic.class, paramRealmTopic.realmGet$name(), false, Collections.emptyList());
      paramMap.put(paramRealmTopic, (RealmObjectProxy) localRealmTopic);
    }
    return localRealmTopic;
  }
  /**
   * Returns a row index for paramRealmTopic without creating a proxy. A source already managed by
   * a realm with the same path returns its own row index. Otherwise a row with a matching name is
   * reused, and OsObject.a is called only when the search yields -1. The index is stored in
   * paramMap under the source.
   */
  public static long insert(Realm paramRealm, RealmTopic paramRealmTopic, Map<RealmModel, Long> paramMap)
  {
    if ((paramRealmTopic instanceof RealmObjectProxy) && (((RealmObjectProxy) paramRealmTopic).getProxyState().realm != null) && (((RealmObjectProxy) paramRealmTopic).getProxyState().realm.configuration.path.equals(paramRealm.configuration.path))) {
      return ((RealmObjectProxy) paramRealmTopic).getProxyState().row.getIndex();
    }
    Table localTable = paramRealm.schema.getTable(RealmTopic.class);
    long l1 = localTable.a_4;
    RealmSchema localRealmSchema = paramRealm.schema;
    localRealmSchema.checkThread();
    TopicColumnInfo localTableColumnInfo = (TopicColumnInfo) localRealmSchema.columnInfos.columnInfoMap.get(RealmTopic.class);
    long l2 = localTable.q();
    String str1 = paramRealmTopic.realmGet$name();
    long l3;
    // A null name skips the string search entirely, leaving l3 at -1, so OsObject.a is called with
    // null.
    if (str1 != null) {
      l3 = Table.nativeFindFirstString(l1, l2, str1);
    } else {
      l3 = -1L;
    }
    if (l3 == -1L) {
      // For example, the name "sports" not found gives -1, and OsObject.a's return value becomes
      // the index that is recorded and returned.
      l3 = OsObject.a(localTable, str1);
    }
    paramMap.put(paramRealmTopic, Long.valueOf(l3));
    return l3;
  }
  /**
   * Verifies the existing "class_RealmTopic" table against the expected single-column shape and
   * returns a TopicColumnInfo for it. Each mismatch raises RealmMigrationNeededException.
   * paramBoolean only lets extra columns through with a log line instead of an exception.
   */
  public static TopicColumnInfo validateTable(SharedRealm paramSharedRealm, boolean paramBoolean)
  {
    if (!SharedRealm.nativeHasTable(paramSharedRealm.g_4, "class_RealmTopic")) {
      throw new RealmMigrationNeededException(paramSharedRealm.f.c, "The 'RealmTopic' class is missing from the schema for this Realm.");
    }
    long l1 = SharedRealm.nativeGetTable(paramSharedRealm.g_4, "class_RealmTopic");
    Table localTable = new Table(paramSharedRealm, l1);
    long l3 = localTable.k();
    // For example, 2 columns throw when paramBoolean is false and only log when it is true. Fewer
    // than 1 column throws regardless of paramBoolean.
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
    // The loop has an empty body. The helper receives localHashMap1 and returns the next column
    // index, and iteration stops once that index reaches l3. The name checks below read the
    // resulting map.
    for (long l2 = 0L; l2 < l3; l2 = TextHelpers.putRealmColumnType(localTable, l2, localHashMap1, localTable.m(l2), l2, 1L)) {
    }
    TopicColumnInfo localTableColumnInfo = new TopicColumnInfo(localTable);
    // These checks are ordered, and only the first failing one is reported, so a missing primary
    // key hides any later type or index problem.
    if (!localTable.v()) {
      throw new RealmMigrationNeededException(paramSharedRealm.f.c, "Primary key not defined for field 'name' in existing Realm file. @PrimaryKey was added.");
    } else if (localTable.q() != localTableColumnInfo.fieldIndex) {
      throw new RealmMigrationNeededException(paramSharedRealm.f.c, TextHelpers.appendTableColumnName(localTable, TextHelpers.newBuilderFromString("Primary Key annotation definition was changed, from field "), " to field name"));
    } else if (!localHashMap1.containsKey("name")) {
      throw new RealmMigrationNeededException(paramSharedRealm.f.c, "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    } else if (localHashMap1.get("name") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(paramSharedRealm.f.c, "Invalid type 'String' for field 'name' in existing Realm file.");
    } else if (localTable.y(localTableColumnInfo.fieldIndex)) {
      throw new RealmMigrationNeededException(paramSharedRealm.f.c, "Field 'name' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'name' or migrate using RealmObjectSchema.setNullable().");
    } else if (!localTable.x(localTable.l("name"))) {
      throw new RealmMigrationNeededException(paramSharedRealm.f.c, "Index not defined for field 'name' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
    }
    return localTableColumnInfo;
  }
  /**
   * Builds proxyState from the shared context only once; a second call returns immediately and
   * keeps the existing state. The column info in the context must be a TopicColumnInfo, or the
   * cast throws.
   */
  @Override
  public void injectObjectContext()
  {
    if (proxyState != null) {
      return;
    }
    BaseRealm.RealmObjectContext localRealmObjectContext = (BaseRealm.RealmObjectContext)BaseRealm.LOCAL_CONTEXT.get();
    columnInfo = ((TopicColumnInfo) localRealmObjectContext.columnInfo);
    proxyState = new ProxyState(this);
    proxyState.realm = localRealmObjectContext.realm;
    proxyState.row = localRealmObjectContext.row;
    proxyState.acceptDefaultValue = localRealmObjectContext.acceptDefaultValue;
    proxyState.excludeFields = localRealmObjectContext.excludeFields;
  }
  @Override
  public ProxyState<?> getProxyState() { return proxyState; }
  /**
   * True only for another object of exactly the class RealmTopicProxy whose realm path, table p()
   * string and row index all match; nulls match only nulls.
   */
  @Override
  public boolean equals(Object paramObject) {
    if (this == paramObject) {
      return true;
    }
    if ((paramObject == null) || (RealmTopicProxy.class != paramObject.getClass())) {
      return false;
    }
    RealmTopicProxy local = (RealmTopicProxy) paramObject;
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
   * Hashes the values that equals compares, so equal proxies share a hash. It starts at 527 and
   * multiplies by 31 before each addition; null strings contribute 0. The index is folded with (l1
   * >>> 32) ^ l1: index 12 contributes 12, while 4294967298 (2^32+2) folds to 3.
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
  public String realmGet$name()
  {
    // Fails fast on an unusable realm, then returns the string stored in the name column of this
    // row.
    proxyState.realm.checkIfValid();
    return proxyState.row.getString(columnInfo.fieldIndex);
  }
  @Override
  public void realmSet$name(String paramString)
  {
    // This setter never writes the name. Before construction finishes it has no effect, and
    // afterwards it throws.
    if (proxyState.constructionFinished)
    {
      proxyState.realm.checkIfValid();
      throw new RealmException("Primary key field 'name' cannot be changed after object was created.");
    }
  }
  @Override
  public String toString() {
    // Prints a fixed text for an object that is not valid, so realmGet$name is not called.
    if (!RealmObjectUtil.isValid(this)) {
      return "Invalid object";
    }
    return TextHelpers.newBuilderWithInitial("RealmTopic = proxy[", "{name:").append(realmGet$name()).append("}").append("]").toString();
  }
}
