/*
 * Ktor engine configuration holding the shared OkHttp builder initializer and a constant
 * maxAttempts2 of 10.
 */
package app.http

import io.ktor.client.engine.HttpClientEngineConfig

class HttpClientConfig : HttpClientEngineConfig() {
    val configurator = RequestFlagsInitializer.instance
    val maxAttempts2 = 10
}
