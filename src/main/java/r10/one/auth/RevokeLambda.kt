/*
 * Runs the revoke request as a child coroutine of the given scope while the span is current, then
 * awaits and returns its checked response.
 */
package r10.one.auth

import io.ktor.client.statement.HttpResponse
import app.tracing.trace.HttpCall as Span
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun AuthSessionImpl.RevokeLambda(scope: CoroutineScope, span: Span): HttpResponse {
    val result = span.makeCurrent().use {
        scope.async { RevokeRequestLambda(span) }.await()
    }
    return result
}
