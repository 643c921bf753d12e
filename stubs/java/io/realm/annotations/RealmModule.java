/*
 * Stands in for Realm's io.realm.annotations.RealmModule: names the model classes a Realm
 * configuration holds. Kept at run time so RealmConfiguration.Builder.modules can read it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {
    boolean library() default false;

    Class<?>[] classes() default {};
}
