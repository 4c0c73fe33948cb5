/*
 * Stand-in for Realm Java's io.realm.annotations.PrimaryKey (realm-annotations). Part of the small
 * in-memory Realm replacement in stubs/io/realm: copyToRealmOrUpdate matches rows by this field.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the primary-key field of a model class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
