package app.capability;

import app.client.Capability;

import kotlin.Unit;

public final class WebSocketCapability implements Capability<Unit> {
    /**
     * Shared single instance; the capability carries no value, hence the Unit type parameter.
     */
    public static final WebSocketCapability INSTANCE = new WebSocketCapability();

    @Override
    public final String toString() {
        return "WebSocketCapability";
    }
}
