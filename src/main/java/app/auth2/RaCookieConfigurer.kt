/*
 * Copies the AuthClient's productTag into a SessionCode; a null productTag throws
 * NullPointerException.
 */
package app.auth2

import app.auth.request.SessionCode

class RaCookieConfigurer(private val service : AuthClient) : (SessionCode) -> Unit {
    override fun invoke(sessionCode: SessionCode) {
        sessionCode.let{
            it.value = service.productTag.value!!
            return@invoke
        }
    }
}
