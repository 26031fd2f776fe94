// Stand-in for Realm's io.realm.annotations.PrimaryKey (Realm does not run off-device); marks the field holding the object's primary key; copyToRealmOrUpdate replaces by it.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
