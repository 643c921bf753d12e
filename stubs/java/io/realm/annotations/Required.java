/*
 * Stands in for Realm's io.realm.annotations.Required: the field may not hold null. Kept at run
 * time so the store's schema reports it (RealmObjectSchema.isNullable).
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
}
