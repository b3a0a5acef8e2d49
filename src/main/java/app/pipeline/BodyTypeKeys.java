/*
 * Declares one shared Ktor attribute key, named BodyTypeAttributeKey, that stores a TypeInfo.
 */
package app.pipeline;

import io.ktor.util.AttributeKey;
import io.ktor.util.reflect.TypeInfo;

public final class BodyTypeKeys {

    public static final AttributeKey<TypeInfo> bodyTypeAttributeKey = new AttributeKey<TypeInfo>("BodyTypeAttributeKey");

}
