package app.commonkeys;

import app.attributes.AttributeType;
import tracing.TypedKey;

/** Attribute keys shared by the HTTP tracing: request method, request target, response status. */
public final class SharedKeys {
    public static final TypedKey<String> PRIMARY = new TypedKey<>(AttributeType.STRING, "http.method");
    public static final TypedKey<String> SECONDARY = new TypedKey<>(AttributeType.STRING, "http.url");
    public static final TypedKey<Long> TERTIARY = new TypedKey<>(AttributeType.LONG, "http.status_code");

    private SharedKeys() {
    }
}
