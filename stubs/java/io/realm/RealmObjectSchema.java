/*
 * Stands in for Realm's io.realm.RealmObjectSchema: one class of a store, its field names (each
 * with whether it may hold null) and its rows, as migrations change them. Primary keys are read
 * from the model classes' @PrimaryKey; classes made by a migration hold no rows.
 */
package io.realm;

import io.realm.annotations.Required;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmObjectSchema {

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    final String className;
    final Class<? extends RealmModel> javaClass;
    /** Field name to nullable. */
    final Map<String, Boolean> columns = new LinkedHashMap<>();
    final List<RealmObject> rows = new ArrayList<>();
    private final ObjectStore store;

    RealmObjectSchema(ObjectStore store, String className, Class<? extends RealmModel> javaClass) {
        this.store = store;
        this.className = className;
        this.javaClass = javaClass;
    }

    /** The schema of a model class: primitives, lists and @Required fields are not nullable. */
    static RealmObjectSchema of(ObjectStore store, Class<? extends RealmModel> clazz) {
        RealmObjectSchema schema = new RealmObjectSchema(store, clazz.getSimpleName(), clazz);
        for (Field field : ObjectStore.fields(clazz).values()) {
            Class<?> type = field.getType();
            boolean required = type.isPrimitive() || RealmList.class.isAssignableFrom(type)
                    || field.isAnnotationPresent(Required.class);
            schema.columns.put(field.getName(), !required);
        }
        return schema;
    }

    private boolean nullable(String fieldName) {
        Boolean nullable = columns.get(fieldName);
        if (nullable == null) {
            throw new IllegalArgumentException(className + " has no field " + fieldName);
        }
        return nullable;
    }

    private void requireNew(String fieldName) {
        if (columns.containsKey(fieldName)) {
            throw new IllegalArgumentException(className + " already has a field " + fieldName);
        }
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        requireNew(fieldName);
        boolean required = fieldType.isPrimitive();
        for (FieldAttribute attribute : attributes) {
            required |= attribute == FieldAttribute.REQUIRED;
        }
        columns.put(fieldName, !required);
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        requireNew(fieldName);
        columns.put(fieldName, false);
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        nullable(fieldName);
        columns.remove(fieldName);
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        boolean nullable = nullable(currentFieldName);
        requireNew(newFieldName);
        columns.remove(currentFieldName);
        columns.put(newFieldName, nullable);
        return this;
    }

    /** Runs the function over every row of the class. */
    public RealmObjectSchema transform(Function function) {
        for (RealmObject row : store.rows(this)) {
            function.apply(new DynamicRealmObject(this, row));
        }
        return this;
    }

    public boolean isNullable(String fieldName) {
        return nullable(fieldName);
    }

    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        nullable(fieldName);
        columns.put(fieldName, nullable);
        return this;
    }
}
