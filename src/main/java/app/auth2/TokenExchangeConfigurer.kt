/*
 * Fills a ScopeRequest with the AuthClient's appName as audience and its scopeList as a set, which
 * drops duplicates; either value being null throws.
 */
package app.auth2

import app.auth.request.ScopeRequest

class TokenExchangeConfigurer(private val service : AuthClient) : (ScopeRequest) -> Unit {
    override fun invoke(request: ScopeRequest) {
        request.let{
            it.audience = service.appName.value!!
            it.scopes = service.scopeList.value!!.toSet()
            return@invoke
        }
    }
}
