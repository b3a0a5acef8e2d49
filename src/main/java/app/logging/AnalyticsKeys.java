/*
 * Holds typed tracing keys for analytics attributes: string keys labelled for API response, client
 * id, easy id and device info, plus three keys reused from SharedKeys.
 */
package app.logging;

import app.attributes.AttributeType;

import tracing.TypedKey;

import app.commonkeys.SharedKeys;

public final class AnalyticsKeys {
    public static final KeysCompanion Companion = new KeysCompanion();
    /**
     * These three are not created here; the static block points them at the shared instances, so
     * they are the same objects as the SharedKeys values.
     */
    public static final TypedKey primaryKey;
    public static final TypedKey secondaryKey;
    public static final TypedKey tertiaryKey;
    public static final TypedKey apiResponseKey = new TypedKey(AttributeType.STRING, "API RESPONSE");
    public static final TypedKey clientIdKey = new TypedKey(AttributeType.STRING, "CLIENT ID");
    public static final TypedKey easyIdKey = new TypedKey(AttributeType.STRING, "EASY ID");
    public static final TypedKey deviceInfoKey = new TypedKey(AttributeType.STRING, "DEVICE INFO");

    public static final class KeysCompanion {
    }

    static {
        primaryKey = SharedKeys.PRIMARY;
        secondaryKey = SharedKeys.SECONDARY;
        new TypedKey(AttributeType.STRING, "API REQUEST");
        new TypedKey<>(AttributeType.STRING, "DEVICE ID");
        tertiaryKey = SharedKeys.TERTIARY;
    }
}
