package app.auth.params

/** Extra parameters of an authorization request. */
object ParameterEncoder {

    /** The parameters the authorization request builder sets itself (AppAuth's built-in ones). */
    @JvmField
    val BUILT_IN_PARAMS: Set<String> = setOf(
        "client_id", "code_challenge", "code_challenge_method", "display", "login_hint", "prompt",
        "ui_locales", "redirect_uri", "response_mode", "response_type", "scope", "state", "claims",
        "claims_locales",
    )

    /**
     * The extra parameters to send: those with a non-empty name and value, without the ones the
     * request builder sets itself ([builtInParams]), which the builder would refuse as extras.
     */
    @JvmStatic
    fun checkAdditionalParams(params: Map<String, String>, builtInParams: Set<String>): Map<String, String> =
        params.filter { (name, value) -> name.isNotEmpty() && value.isNotEmpty() && name !in builtInParams }
}
