package app.client;

import attributes.TypedKey;

import config.ClientConfig;

import context.ContextName;

/**
 * Shared names under which the call context and client config are stored.
 */
public final class CallContextKeys {

    public static final ContextName callContextKey =
            new ContextName("call-context");

    public static final TypedKey<ClientConfig<?>> clientConfigKey =
            new TypedKey<>("client-config");
}
