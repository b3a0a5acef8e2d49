/*
 * Singleton Ktor engine capability marker with no configuration (Unit), whose toString returns a
 * fixed name.
 */
package app.capability;

import io.ktor.client.engine.HttpClientEngineCapability;

import kotlin.Unit;

public final class WebSocketCapability implements HttpClientEngineCapability<Unit> {
    public static final WebSocketCapability INSTANCE = new WebSocketCapability();

    @Override
    public final String toString() {
        return "WebSocketCapability";
    }
}
