/*
 * Holds two shared constants: a coroutine name labelled call-context, and an attribute key under
 * which an HttpClientConfig can be stored.
 */
package app.client;

import io.ktor.client.HttpClientConfig;
import io.ktor.util.AttributeKey;

import kotlinx.coroutines.CoroutineName;

public final class CallContextKeys {

    public static final CoroutineName callContextKey =
            new CoroutineName("call-context");

    public static final AttributeKey<HttpClientConfig<?>> clientConfigKey =
            new AttributeKey<>("client-config");
}
