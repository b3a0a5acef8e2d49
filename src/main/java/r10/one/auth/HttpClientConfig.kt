/*
 * Installs the shared client's plugins in order: JSON content negotiation, the validator from
 * ResponseValidatorConfig, then request retry; AuthSettings.clientLazy applies it before creating
 * the client.
 */
package r10.one.auth

import io.ktor.client.HttpClientConfig as ClientConfigBuilder
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import app.network.client.JsonContentNegotiationInstaller
import app.network.client.RetryConfigInstaller
import io.ktor.client.plugins.HttpCallValidator
import io.ktor.client.plugins.HttpRequestRetry

object HttpClientConfig :
    (ClientConfigBuilder<*>) -> Unit {
    override fun invoke(config: ClientConfigBuilder<*>) {
        config.install(ContentNegotiation, JsonContentNegotiationInstaller())
        config.install(HttpCallValidator, ResponseValidatorConfig)
        config.install(HttpRequestRetry, RetryConfigInstaller())
    }
}
