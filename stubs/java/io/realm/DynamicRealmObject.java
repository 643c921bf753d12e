/*
 * Stands in for Realm's io.realm.DynamicRealmObject: one row as a migration sees it, its fields
 * read and written by name.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * Fields resolve to the stored object's Java fields, so a field a migration added or renamed
 * throws here, unlike Realm, which reads the schema's columns.
 */
public class DynamicRealmObject {

    private final RealmObjectSchema schema;
    private final RealmObject row;

    DynamicRealmObject(RealmObjectSchema schema, RealmObject row) {
        this.schema = schema;
        this.row = row;
    }

    private Field field(String fieldName) {
        Field field = schema.columns.containsKey(fieldName) ? ObjectStore.fields(row.getClass()).get(fieldName) : null;
        if (field == null) {
            throw new IllegalArgumentException(schema.className + " has no field " + fieldName);
        }
        return field;
    }

    public String getString(String fieldName) {
        return (String) ObjectStore.read(field(fieldName), row);
    }

    public int getInt(String fieldName) {
        return ((Number) ObjectStore.read(field(fieldName), row)).intValue();
    }

    public Date getDate(String fieldName) {
        return (Date) ObjectStore.read(field(fieldName), row);
    }

    public void setString(String fieldName, String value) {
        set(fieldName, value);
    }

    public void setDate(String fieldName, Date value) {
        set(fieldName, value);
    }

    public void set(String fieldName, Object value) {
        Field field = field(fieldName);
        if (value == null && !schema.columns.get(fieldName)) {
            throw new IllegalArgumentException(schema.className + "." + fieldName + " is required and cannot be null");
        }
        ObjectStore.write(field, row, value);
    }
}
