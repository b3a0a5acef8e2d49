package auto.parcelgson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an abstract value type whose Parcelable + Gson implementation is the class
 * {@code AutoParcelGson_<Name>} in the same package (e.g. the member-information model's GetMemberResult →
 * AutoParcelGson_GetMemberResult). Kept at run time: {@link auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory}
 * looks for it to hand Gson the implementation class. (The decompiled model files name it {@code d.a.a}.)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoParcelGson {
}
