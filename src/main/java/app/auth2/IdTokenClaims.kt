/*
 * Reads ID token claims by key; a missing or non-String value yields null.
 */
package app.auth2

import app.auth.token.ClaimType
import java.util.Date
import r10.one.auth.idtoken.IDToken

val IDToken.authenticationTime: Date?
get() {
  // The claim holds epoch seconds as text, so "60" becomes Date(60000); a non-numeric string makes
  // toLong throw.
  return (b()[ClaimType.AUTHENTICATION_TIME.toString()] as? String)
    ?.let { Date(it.toLong() * 1000) }
}
val IDToken.preferredUsername: String?
get() {
  return (b()[ClaimType.PREFERRED_USERNAME.toString()] as? String)
}
