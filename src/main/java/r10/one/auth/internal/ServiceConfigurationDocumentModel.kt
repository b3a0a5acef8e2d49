/*
 * Maps the service's discovery document onto ServiceConfiguration, keeping the optional extension
 * sections nullable and deriving the base and revocation URLs from the issuer when fields are
 * absent.
 */
package r10.one.auth.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import r10.one.auth.ServiceConfiguration

/**
 * The OpenID discovery document ({base}/.well-known/openid-configuration) with the service's
 * extensions: "cat" (artifact endpoint) and "external" (legacy credential encryption).
 */
@Serializable
data class ServiceConfigurationDocumentModel(
    @SerialName("issuer") val issuer: String,
    @SerialName("authorization_endpoint") override val authorizationEndpoint: String,
    @SerialName("token_endpoint") override val tokenEndpoint: String,
    @SerialName("revocation_endpoint") val revocationEndpoint: String? = null,
    @SerialName("jwks_uri") val jwksUri: String? = null,
    @SerialName("cat") val catConfiguration: Cat? = null,
    @SerialName("external") val external: External? = null,
) : ServiceConfiguration {

    /**
     * Null when the document has no "cat" section; its endpoint may also be absent.
     */
    @Serializable
    data class Cat(@SerialName("artifact_endpoint") val artifactEndpoint: String? = null)

    /**
     * Null when the document has no "external" section; its endpoint may also be absent.
     */
    @Serializable
    data class External(
        @SerialName("credential_encryption_endpoint") val credentialEncryptionEndpoint: String? = null
    )

    /**
     * Trailing slashes are trimmed so joined paths get a single slash: issuer "x//" gives "x", and
     * "x/revoke" follows.
     */
    override fun baseUrl(): String = issuer.trimEnd('/')

    /**
     * The built path is used only when the document gives no revocation_endpoint.
     */
    override fun revokeEndpoint(): String = revocationEndpoint ?: "${baseUrl()}/revoke"
}
