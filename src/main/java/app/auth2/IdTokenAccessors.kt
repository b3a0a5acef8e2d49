package app.auth2

import r10.one.auth.idtoken.IDToken
import java.util.Date

/*
 * The ID token's authentication time and account name as functions, in the two forms callers use:
 * idToken.getAuthenticationTime() and getAuthenticationTime(idToken = …). Both read the claims
 * through IdTokenClaims (authenticationTime, preferredUsername).
 */

@JvmName("authenticationTimeOf")
fun IDToken.getAuthenticationTime(): Date? = authenticationTime

fun getAuthenticationTime(idToken: IDToken): Date? = idToken.authenticationTime

@JvmName("preferredUsernameOf")
fun IDToken.getPreferredUsername(): String? = preferredUsername

fun getPreferredUsername(idToken: IDToken): String? = idToken.preferredUsername
