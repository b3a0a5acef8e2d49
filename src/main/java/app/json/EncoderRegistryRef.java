/*
 * Wraps a single final reference to a JsonEncoderConfig, set once at construction.
 */
package app.json;

public final class EncoderRegistryRef {

    public final JsonEncoderConfig encoderRegistry;

    public EncoderRegistryRef(JsonEncoderConfig encoderRegistry) {
        this.encoderRegistry = encoderRegistry;
    }
}
