package app.auth.token

/**
 * The claims of an ID token the app reads. toString() is the claim's name in the token's JSON
 * payload, so `claims[ClaimType.SUBJECT.toString()]` reads "sub".
 */
enum class ClaimType(private val claimName: String) {
    ISSUER("iss"),
    SUBJECT("sub"),
    AUDIENCE("aud"),
    AUTHENTICATION_TIME("auth_time"),
    PREFERRED_USERNAME("preferred_username"),
    DISPLAY_NAME("name"),
    GIVEN_NAMES("given_name"),
    FAMILY_NAMES("family_name"),
    MIDDLE_NAMES("middle_name"),
    EMAIL("email"),
    EMAIL_VERIFIED("email_verified"),
    BIRTH_DATE("birthdate"),
    PHONE_NUMBER("phone_number"),
    PHONE_NUMBER_VERIFIED("phone_number_verified");

    override fun toString(): String = claimName

    companion object {
        /** The claim type of a claim name, or null for a name the app does not read. */
        @JvmStatic
        fun fromName(name: String): ClaimType? = values().firstOrNull { it.claimName == name }
    }
}
