/*
 * Stand-in for ProGuard's annotation proguard.annotation.KeepClassMembers (proguard-annotations),
 * which the package registry here does not serve. It only marks classes whose members a shrinker
 * must keep; nothing reads it at run time.
 */
package proguard.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
@Documented
public @interface KeepClassMembers {
}
