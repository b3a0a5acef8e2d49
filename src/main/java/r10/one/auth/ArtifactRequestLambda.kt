/*
 * Sends one artifact exchange for a session. It rejects forbidden token types, builds a JSON body
 * from the requested artifacts plus a refresh grant, and signs that body with the session key
 * pair. It then posts the body to the artifact endpoint with trace context, checks the status and
 * parses the reply. The result is returned only if every requested artifact key came back and
 * validateArtifactResponse accepts it. The span stays current until the whole block finishes.
 */
package r10.one.auth

import core.ArtifactsRequest
import app.auth.request.RequestSigner
import core.UnsupportedArtifactException
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import app.tracing.trace.HttpCall as Span
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonObject
import network.checkResponse
import r10.one.auth.internal.ArtifactRequests
import tracing.injectTraceContext
import tracing.propagator
import tracing.traceResponse

internal suspend fun AuthSessionImpl.ArtifactRequestLambda(
    span: Span,
    request: ArtifactsRequest
): ArtifactResponse = span.makeCurrent().use {

    val artifacts = request.artifacts()
    require(!artifacts.containsKey("token::master"))
    { "Apps are not allowed to request master tokens" }
    // "tokens::refresh" is always refused. "token::refresh" is allowed only when the request is
    // the very ArtifactRequests.refreshToken instance, because the check compares identity (!==),
    // not equality.
    require(!(artifacts.containsKey("tokens::refresh") || request !== ArtifactRequests.refreshToken && artifacts.containsKey("token::refresh")))
    { "Apps are not allowed to request refresh tokens" }

    val jsonObject = buildJsonObject {
        put("artifacts", artifacts)
        putJsonObject("grant", RefreshGrantBuilder)
    }
    val body = jsonObject.toString()

    val contentType = ContentType.Application.Json

    // keyPair is non-null here only because exchangeArtifact checks it first; calling this
    // directly with no keys throws NullPointerException. The signature covers the exact body
    // string that is sent.
    val dpop = RequestSigner(keyPair!!)
        .signRequest(clientId, contentType.toString(), body, AuthSessionImpl.artifactEndpoint(this))

    val response = httpClient.post(AuthSessionImpl.artifactEndpoint(this)) {
        header(HttpHeaders.Authorization, dpop)
        this.contentType(contentType)
        setBody(body)
        injectTraceContext(this, propagator(requestFactory), span, requestFactory.enabled)
    }

    val tracedResponse = traceResponse(response, span, requestFactory.enabled)
    checkResponse(tracedResponse)
    val artifactResponse = ArtifactResponse.parse(tracedResponse.bodyAsText(Charsets.UTF_8), request)

    // A set difference of requested minus returned keys. For example, requesting {a, b} and
    // getting {a} leaves {b}, which throws.
    val set = artifacts.keys.toSet()
    val missingArtifactsMessage = (set - artifactResponse.artifacts.keys)
    if (missingArtifactsMessage.isNotEmpty()) {
        throw UnsupportedArtifactException("Unsupported artifact types: $missingArtifactsMessage", null)
    }

    AuthSessionImpl.validateArtifactResponse(this, artifacts, artifactResponse)

    artifactResponse
}
