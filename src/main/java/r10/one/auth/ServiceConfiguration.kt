package r10.one.auth

/**
 * The endpoints of the sign-in service, as its configuration document gives them
 * (OpenID discovery: ServiceConfigurationDocumentModel; the service's own discovery: CatConfiguration).
 */
interface ServiceConfiguration {
    val authorizationEndpoint: String
    val tokenEndpoint: String

    /** The service's base URL, with no trailing "/". */
    fun baseUrl(): String

    /** Where refresh tokens are revoked. */
    fun revokeEndpoint(): String
}
