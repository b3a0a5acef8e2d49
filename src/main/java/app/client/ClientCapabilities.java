/*
 * Defines the attribute key under which a map from engine capabilities to their configuration
 * objects is stored, and builds a set holding the timeout capability when the class loads.
 */
package app.client;

import io.ktor.client.engine.HttpClientEngineCapability;
import io.ktor.client.plugins.HttpTimeoutCapability;
import io.ktor.util.AttributeKey;

import java.util.Map;

import kotlin.collections.SetsKt;

public final class ClientCapabilities {

    public static final AttributeKey<Map<HttpClientEngineCapability<?>, Object>> engineCapabilitiesKey = new AttributeKey<>("EngineCapabilities");

    static {
        SetsKt.setOf(HttpTimeoutCapability.INSTANCE);
    }
}
