package r10.one.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The service's own discovery document (GET {service}/api/v1/discovery/configuration), read by
 * ConfigurationFetcher for a URL-based config source. Its artifact endpoint is {base}/api/v1/multi.
 */
@Serializable
data class CatConfiguration(
    @SerialName("issuer") val issuer: String,
    @SerialName("authorization_endpoint") override val authorizationEndpoint: String,
    @SerialName("token_endpoint") override val tokenEndpoint: String,
    @SerialName("revocation_endpoint") val revocationEndpoint: String? = null,
) : ServiceConfiguration {
    override fun baseUrl(): String = issuer.trimEnd('/')

    override fun revokeEndpoint(): String = revocationEndpoint ?: "${baseUrl()}/api/v1/revoke"
}
