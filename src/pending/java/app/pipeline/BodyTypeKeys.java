package app.pipeline;

import app.attributes.AttrKey;
import app.types.TypeInfo;

public final class BodyTypeKeys {

    /**
     * Shared key under which a body's TypeInfo is stored among the attributes. The string names
     * the key.
     */
    public static final AttrKey<TypeInfo> bodyTypeAttributeKey = new AttrKey<TypeInfo>("BodyTypeAttributeKey");

}
