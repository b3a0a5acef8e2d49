package r10.one.auth

import kotlinx.serialization.Serializable

/**
 * A member's user ID and password, for the services that still sign in with them: they are
 * encrypted for the sign-in service (r10_credential) and never stored in the clear.
 */
@Serializable
class LegacyCredential(val username: String, val password: String) {
    /** The password is never shown. */
    override fun toString(): String = "LegacyCredential(username=$username)"
}
