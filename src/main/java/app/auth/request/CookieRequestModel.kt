package app.auth.request

import kotlinx.serialization.Serializable

/** Body of a credential encryption request: the member's credential, sealed for the service. */
@Serializable
internal class CookieRequestModel(val cookie: String)
