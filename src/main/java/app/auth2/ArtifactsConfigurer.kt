/*
 * Fills an ArtifactJsonBuilder with two artifact specifications built from the AuthClient's
 * current values: a "cookie::ra" entry whose value comes from RaCookieConfigurer, and a
 * "tokens::exchange" entry whose audience and scopes come from TokenExchangeConfigurer. Each
 * configurer fills a fresh request object, which is then turned into a configuration and paired
 * with its serializer.
 */
package app.auth2

import app.auth.request.ArtifactJsonBuilder
import app.auth.request.ArtifactSpecification
import app.auth.request.ScopeRequest
import app.auth.request.SessionCode
import r10.one.auth.ExchangeTokenConfiguration
import r10.one.auth.RaCookieConfiguration

class ArtifactsConfigurer(private val service : AuthClient) : (ArtifactJsonBuilder) -> Unit {
    override fun invoke(builder: ArtifactJsonBuilder) {
        builder.let{
            RaCookieConfigurer(service).let { configurer ->
                SessionCode().let {
                    configurer.invoke(it)
                    val c = RaCookieConfiguration(it.value)
                    val s = RaCookieConfiguration.serializer()
                    builder.add(s, ArtifactSpecification("cookie::ra", c, s, false))
                }
            }
            TokenExchangeConfigurer(service).let{ configurer ->
                ScopeRequest().let {
                    // If appName or scopeList is null, the !! in TokenExchangeConfigurer throws
                    // here, and the cookie entry added above stays in the builder.
                    configurer.invoke(it)
                    val c = ExchangeTokenConfiguration(it.audience, it.scopes)
                    val s = ExchangeTokenConfiguration.serializer()
                    builder.add(s, ArtifactSpecification("tokens::exchange", c, s, true))
                }
            }
            return@invoke
        }
    }
}
