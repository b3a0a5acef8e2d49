package jp.belvevio.edyapp.android.sitecatalyst.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Site analytics of a screen method: on an onCreate it names the page view to send, on an onClick the action.
 * Written for the project (the first commit only uses it). Read at run time by SiteCatalystTracker /
 * SiteCatalystAspect. Each value has a short alias used by some screens: {@code a} = {@code state} = page name,
 * {@code b} = {@code group} = channel, {@code c} = {@code linkName} = action.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface SiteCatalyst {
    String pageName() default "";

    String state() default "";

    String a() default "";

    String channel() default "";

    String group() default "";

    String b() default "";

    String action() default "";

    String linkName() default "";

    String c() default "";

    /** the screen (sent as a parameter) */
    String screen() default "";

    /** the site section (sent as a parameter) */
    String section() default "";
}
