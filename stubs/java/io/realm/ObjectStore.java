/*
 * Stands in for Realm's storage core: the rows of one Realm path, kept in memory for the life of
 * the process (so they outlive close and reopen), its schema and version, and one write
 * transaction at a time, whose row and field changes are undone on cancel. Rows are the stored
 * objects themselves; their persisted fields are read by reflection.
 */
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Rows are the model objects themselves, shared by every Realm instance and every thread that
 * opens the same path, unlike Realm, whose managed objects belong to one instance and one thread.
 * Nothing here sees a plain field assignment, so such a write shows at once to every reader, with
 * or without an open transaction.
 */
final class ObjectStore {

    private static final Map<String, ObjectStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();

    final RealmSchema schema = new RealmSchema(this);
    private final ReentrantLock writeLock = new ReentrantLock();
    /** -1 until the first open sets it. */
    private volatile long version = -1;

    private Map<String, RealmObjectSchema> savedTables;
    private Map<RealmObjectSchema, List<RealmObject>> savedRows;
    private Map<RealmObject, Object[]> savedValues;

    static ObjectStore open(RealmConfiguration config) {
        ObjectStore store;
        synchronized (STORES) {
            store = STORES.get(config.path);
            if (store == null) {
                store = new ObjectStore();
                STORES.put(config.path, store);
            }
        }
        if (store.matches(config)) {
            return store;
        }
        boolean outer = store.inWrite();
        if (!outer) {
            store.beginWrite();
        }
        try {
            if (store.version > config.schemaVersion) {
                throw new IllegalArgumentException("the store is at schema version " + store.version
                        + ", newer than the configuration's " + config.schemaVersion);
            }
            // With no migration set, a store at an older version is just bound to the
            // configuration's classes and raised to its version, where Realm would throw
            // RealmMigrationNeededException instead.
            if (store.version >= 0 && store.version < config.schemaVersion && config.migration != null) {
                config.migration.migrate(new DynamicRealm(store), store.version, config.schemaVersion);
            }
            for (Class<? extends RealmModel> clazz : config.classes) {
                store.schema.bind(clazz);
            }
            store.version = config.schemaVersion;
            if (!outer) {
                store.commitWrite();
            }
        } catch (Throwable e) {
            if (!outer) {
                store.cancelWrite();
            }
            throw e;
        }
        return store;
    }

    /** Whether the store is at the configuration's version and holds its classes. */
    private boolean matches(RealmConfiguration config) {
        if (version != config.schemaVersion) {
            return false;
        }
        for (Class<? extends RealmModel> clazz : config.classes) {
            RealmObjectSchema table = schema.tables.get(clazz.getSimpleName());
            if (table == null || table.javaClass != clazz) {
                return false;
            }
        }
        return true;
    }

    boolean inWrite() {
        return writeLock.isHeldByCurrentThread();
    }

    void requireWrite() {
        if (!inWrite()) {
            throw new IllegalStateException("writes need an open transaction");
        }
    }

    void beginWrite() {
        if (inWrite()) {
            throw new IllegalStateException("this thread already has a transaction open on the store");
        }
        writeLock.lock();
        synchronized (this) {
            savedTables = new HashMap<>(schema.tables);
            savedRows = new IdentityHashMap<>();
            savedValues = new IdentityHashMap<>();
            for (RealmObjectSchema table : savedTables.values()) {
                savedRows.put(table, new ArrayList<>(table.rows));
                for (RealmObject row : table.rows) {
                    savedValues.put(row, values(row));
                }
            }
        }
    }

    void commitWrite() {
        requireWrite();
        synchronized (this) {
            savedTables = null;
            savedRows = null;
            savedValues = null;
        }
        writeLock.unlock();
    }

    /** Puts back the tables, rows and field values saved when the transaction began. */
    void cancelWrite() {
        requireWrite();
        synchronized (this) {
            for (RealmObjectSchema table : schema.tables.values()) {
                for (RealmObject row : table.rows) {
                    if (!savedValues.containsKey(row)) {
                        row.store = null;
                    }
                }
            }
            schema.tables.clear();
            schema.tables.putAll(savedTables);
            for (Map.Entry<RealmObjectSchema, List<RealmObject>> entry : savedRows.entrySet()) {
                List<RealmObject> rows = entry.getKey().rows;
                rows.clear();
                rows.addAll(entry.getValue());
                for (RealmObject row : rows) {
                    row.store = this;
                    Object[] values = savedValues.get(row);
                    int i = 0;
                    for (Field field : fields(row.getClass()).values()) {
                        write(field, row, values[i++]);
                    }
                }
            }
        }
        commitWrite();
    }

    private static Object[] values(RealmObject row) {
        Collection<Field> fields = fields(row.getClass()).values();
        Object[] values = new Object[fields.size()];
        int i = 0;
        for (Field field : fields) {
            Object value = read(field, row);
            if (value instanceof RealmList) {
                RealmList<RealmModel> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) {
                    list.add((RealmModel) element);
                }
                value = list;
            }
            values[i++] = value;
        }
        return values;
    }

    /** The rows of a table; other threads see those committed before the open transaction began. */
    synchronized List<RealmObject> rows(RealmObjectSchema table) {
        // Only the row list comes from before the transaction. The row objects are shared, so
        // field changes made inside another thread's open transaction are seen here, unlike Realm,
        // whose readers see committed data only.
        List<RealmObject> committed = savedRows == null || inWrite() ? null : savedRows.get(table);
        return new ArrayList<>(committed != null ? committed : table.rows);
    }

    synchronized void add(RealmObjectSchema table, RealmObject row) {
        requireWrite();
        table.rows.add(row);
        row.store = this;
    }

    synchronized void delete(RealmObject row) {
        requireWrite();
        List<RealmObject> rows = schema.table(row.getClass()).rows;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == row) {
                rows.remove(i);
                break;
            }
        }
        // The detached object keeps its field values and can still be read, while Realm makes any
        // access to a deleted object throw IllegalStateException.
        row.store = null;
    }

    synchronized void clear(RealmObjectSchema table) {
        requireWrite();
        for (RealmObject row : table.rows) {
            row.store = null;
        }
        table.rows.clear();
    }

    /**
     * Copies an unmanaged object, and the objects and lists it refers to, into this store. With a
     * primary key, an existing row with the same key is overwritten when update is set, else the
     * copy fails. Objects already stored here are returned as they are.
     */
    @SuppressWarnings("unchecked")
    <E extends RealmModel> E copy(E object, boolean update, Map<Object, Object> copied) {
        requireWrite();
        if (object == null) {
            throw new IllegalArgumentException("cannot copy null into the store");
        }
        if (((RealmObject) object).store == this) {
            return object;
        }
        Object done = copied.get(object);
        if (done != null) {
            return (E) done;
        }
        Class<?> clazz = object.getClass();
        RealmObjectSchema table = schema.table(clazz);
        Field key = primaryKey(clazz);
        RealmObject target = null;
        if (key != null) {
            Object value = read(key, object);
            for (RealmObject row : table.rows) {
                if (Objects.equals(read(key, row), value)) {
                    target = row;
                    break;
                }
            }
            if (target != null && !update) {
                throw new RealmException(clazz.getSimpleName() + " already has a row with key " + value);
            }
        }
        boolean created = target == null;
        if (created) {
            target = (RealmObject) newObject(clazz);
        }
        copied.put(object, target);
        for (Field field : fields(clazz).values()) {
            Object value = read(field, object);
            if (value instanceof RealmModel) {
                value = copy((RealmModel) value, update, copied);
            } else if (value instanceof RealmList) {
                RealmList<RealmModel> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) {
                    list.add(copy((RealmModel) element, update, copied));
                }
                value = list;
            }
            write(field, target, value);
        }
        if (created) {
            add(table, target);
        }
        return (E) target;
    }

    static <E> E newObject(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an instance of " + clazz.getName(), e);
        }
    }

    /**
     * The stored fields of a model class by name, superclass fields first: all but static,
     * transient, final (Kotlin val), synthetic and @Ignore fields.
     */
    static Map<String, Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                chain.add(0, k);
            }
            Map<String, Field> fields = new LinkedHashMap<>();
            for (Class<?> k : chain) {
                for (Field field : k.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || Modifier.isFinal(modifiers)
                            || field.isSynthetic() || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                }
            }
            return fields;
        });
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz).values()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
