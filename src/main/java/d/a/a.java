package d.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The name the member-information model's decompiled code gives the AutoParcelGson annotation: it marks an
 * abstract value type whose Parcelable + Gson implementation is the generated {@code AutoParcelGson_<Name>} class
 * beside it (those classes are in the first commit). It has no members and is not kept at run time.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface a {
}
