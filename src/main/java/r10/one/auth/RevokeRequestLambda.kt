/*
 * Posts the revoke form to the configured revoke endpoint with the token parameters and trace
 * context. It records the response on the span and passes it through checkResponse before
 * returning it.
 */
package r10.one.auth

import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.HttpResponse
import io.ktor.http.parameters
import app.tracing.trace.HttpCall as Span
import network.checkResponse
import tracing.traceResponse

internal suspend fun AuthSessionImpl.RevokeRequestLambda(span: Span): HttpResponse {
    val revokeEndpoint = serviceConfig.revokeEndpoint()
    // The token value is read when the parameters are built, so it is whichever token the session
    // holds at that moment.
    val formParameters = parameters(RevokeParamsBuilder)
    val formSubmitter = RevokeFormSubmitter(span)

    val response = httpClient.submitForm(
        url = revokeEndpoint,
        formParameters = formParameters,
        block = formSubmitter
    )

    val tracedResponse = traceResponse(response, span, requestFactory.enabled)
    checkResponse(tracedResponse)
    return tracedResponse
}
