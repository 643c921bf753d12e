/*
 * Stands in for Realm's io.realm.annotations.PrimaryKey. Kept at run time (the published one is
 * source-only) because the in-memory store reads it by reflection to match rows on upsert.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
