/*
 * Serializable discovery response mapping snake_case JSON keys to supported methods, audience name
 * and token endpoint.
 */
package r10.one.auth.fetchers.cat

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class CatAudienceDiscoveryResponse(
    @SerialName("methods_supported")
    public val methodsSupported: Set<String>,
    @SerialName("audience_name")
    public val audienceName: String,
    @SerialName("token_endpoint")
    public val tokenEndpoint: String,
)
