// Stand-in for Realm's io.realm.annotations.Ignore (Realm does not run off-device); marks a field that is not stored (left at its default in managed and copied objects).
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
