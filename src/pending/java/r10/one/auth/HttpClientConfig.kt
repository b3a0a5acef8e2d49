package r10.one.auth

import client.ClientConfigBuilder
import negotiation.ContentNegotiation
import app.network.client.JsonContentNegotiationInstaller
import app.network.client.RetryConfigInstaller
import plugins.HttpResponseValidator
import plugins.ReferralParams

object HttpClientConfig :
    (ClientConfigBuilder<*>) -> Unit {
    /**
     * Adds JSON negotiation, the IOException mapping and retry handling. It is applied once, when
     * the shared client is first built.
     */
    override fun invoke(config: ClientConfigBuilder<*>) {
        config.install(ContentNegotiation, JsonContentNegotiationInstaller)
        config.install(HttpResponseValidator, ResponseValidatorConfig)
        config.install(ReferralParams.Plugin, RetryConfigInstaller())
    }
}
