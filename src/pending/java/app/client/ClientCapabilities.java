package app.client;

import attributes.TypedKey;

import capabilities.DefaultCapability;

import java.util.Map;

import kotlin.collections.SetsKt;

public final class ClientCapabilities {

    /**
     * Attribute key for the per-engine capability map, keyed by capability with Object values.
     */
    public static final TypedKey<Map<EngineCapability<?>, Object>> engineCapabilitiesKey = new TypedKey<>("EngineCapabilities");

    static {
        SetsKt.setOf(DefaultCapability.INSTANCE);
    }
}
