/*
 * Stand-in for ProGuard's annotation library (proguard.annotation.KeepClassMembers of
 * proguard-annotations), which no registry reachable here serves. It only marks classes whose
 * members the shrinker must keep; it has no behaviour at run time.
 */
package proguard.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface KeepClassMembers {
}
