/*
 * Sends a token request as a form-encoded POST and reports either a parsed response or an
 * AuthorizationException to the callback. execute opens a tracing span and runs sendRequest inside
 * the current OpenTelemetry context. sendRequest builds the body from the request parameters plus
 * client_id, injects trace headers, posts, checks the status and hands the JSON to handleResponse.
 * Any non-cancellation exception thrown on the way is recorded on the span and mapped by
 * handleFailure, which sends HTTP error responses to handleResponseException.
 */
package app.auth.request2

import androidx.core.net.toUri
import io.ktor.http.formUrlEncode
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.readBytes
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import app.tracing.trace.HttpCall as Span
import io.opentelemetry.context.Context
import io.opentelemetry.extension.kotlin.asContextElement
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CancellationException
import app.network.client.checkSuccessStatus as appValidateSuccess
import org.json.JSONException
import org.json.JSONObject
import r10.one.auth.AuthSettings
import net.openid.appauth.AuthorizationException
import app.logging.AuthStep
import app.logging.TelemetryTracerContainer
import tracing.injectTraceContext
import tracing.recordException
import tracing.startSpan
import tracing.textMapPropagator
import app.logging.traceResponse
import java.io.IOException
import java.util.Collections

class TokenRequestTask(
    private val request: TokenRequest,
    callback: AuthCallback,
    private val client: TelemetryTracerContainer,
) {
    /**
     * Reading the shared lazy's value creates the HttpClient the first time any task is
     * constructed.
     */
    private val config: HttpClient = AuthSettings.clientLazy.value
    private val callback: AuthCallback = callback

    suspend fun execute() {
        val span = startSpan(client, AuthStep.TOKENS, request.clientId)
        try {
            // Carry the current OpenTelemetry context into the request coroutine.
            val context = Context.current()
            withContext(context.asContextElement()) { sendRequest(span) }
        } catch (error: CancellationException) {
            // CancellationException is itself an Exception, so this catch must come first;
            // otherwise cancellation would be reported to the callback as a server error instead
            // of propagating.
            throw error
        } catch (error: Exception) {
            recordException(error, span)
            handleFailure(error)
        }
    }

    private suspend fun sendRequest(span: Span) {
        // The span stays current only inside this block and is closed even when the request
        // throws.
        span.makeCurrent().use {
            val params = request.buildParameters()
            // Added after buildParameters, so it replaces any client_id that map already held;
            // params must therefore be mutable.
            params.putAll(Collections.singletonMap("client_id", request.clientId))

            // Encodes pairs as a query string, e.g. grant_type=authorization_code and
            // client_id=abc become grant_type=authorization_code&client_id=abc, in the map's
            // iteration order.
            val encodedData = (params as Map<String, String>).toList().formUrlEncode()

            val builder = HttpRequestBuilder()
            builder.url(request.configuration.tokenEndpoint.toString())
            builder.contentType(ContentType.Application.FormUrlEncoded)
            builder.accept(ContentType.Application.Json)
            builder.setBody(encodedData)

            // Trace headers must be written into the builder before the statement executes, or
            // they are not sent.
            injectTraceContext(
                builder,
                client.textMapPropagator(),
                span,
                client.allowSensitiveData,
            )
            builder.method = HttpMethod.Post

            val response = HttpStatement(builder, config).execute()
                .traceResponse(
                    span,
                    client.allowSensitiveData,
                )
            // The status is checked before the body is read, so a failing check ends the request
            // here and its exception reaches handleFailure through execute.
            response.appValidateSuccess()
            val body = response.bodyAsText(Charsets.UTF_8)
            // A malformed body makes JSONObject throw JSONException, which execute turns into a
            // deserialization error.
            handleResponse(JSONObject(body))
        }
    }

    private suspend fun handleFailure(error: Exception) {
        // ResponseException is tested first; network IOExceptions, JSON failures and everything
        // else each map to their own general error template.
        when (error) {
            is ResponseException -> handleResponseException(error)
            is IOException -> {
                callback.onComplete(
                    null,
                    AuthorizationException.fromTemplate(
                        AuthorizationException.GeneralErrors.NETWORK_ERROR,
                        error,
                    ),
                )
            }
            is JSONException -> {
                callback.onComplete(
                    null,
                    AuthorizationException.fromTemplate(
                        AuthorizationException.GeneralErrors.JSON_DESERIALIZATION_ERROR,
                        error,
                    ),
                )
            }
            else -> {
                callback.onComplete(
                    null,
                    AuthorizationException.fromTemplate(
                        AuthorizationException.GeneralErrors.SERVER_ERROR,
                        error,
                    ),
                )
            }
        }
    }

    private suspend fun handleResponseException(ex: ResponseException) {
        val response = ex.response
        val responseCode = response.status.value
        // Only 400 to 499 are treated as client errors with a readable body; for example 503 or a
        // 3xx status is reported as SERVER_ERROR, while 401 goes on to parsing.
        if (responseCode !in HttpStatusCode.BadRequest.value..<HttpStatusCode.InternalServerError.value) {
            callback.onComplete(
                null,
                AuthorizationException.fromTemplate(
                    AuthorizationException.GeneralErrors.SERVER_ERROR,
                    ex,
                ),
            )
            return
        }
        // Client error responses carry an error code in their JSON body.
        val errorCode =
            try {
                val jsonResponse = JSONObject(String(response.readBytes(), Charsets.UTF_8))
                // A body without an "error" key also throws JSONException here and is reported as
                // a deserialization error.
                jsonResponse.getString("error")
            } catch (e: JSONException) {
                callback.onComplete(
                    null,
                    AuthorizationException.fromTemplate(
                        AuthorizationException.GeneralErrors.JSON_DESERIALIZATION_ERROR,
                        e,
                    ),
                )
                return
            }
        var authEx = AuthorizationException.TokenRequestErrors.byString(errorCode)
        // Codes byString does not recognise yield null and fall back to OTHER.
        authEx = authEx ?: AuthorizationException.TokenRequestErrors.OTHER
        val ex =
            AuthorizationException.fromTemplate(
                authEx,
                ex,
            )
        callback.onComplete(null, ex)
    }

    private fun handleResponse(json: JSONObject) {
        // A successful status can still carry an error object, so the body is checked for it
        // before being parsed as tokens.
        if (json.has("error")) {
            val ex =
                try {
                    val errorCode = json.getString("error")
                    val mapped = AuthorizationException.TokenRequestErrors.byString(errorCode)
                        ?: AuthorizationException.TokenRequestErrors.OTHER
                    // Built field by field so the server's own description and URI win over the
                    // template's; optString gives an empty string when a key is absent, and
                    // ifEmpty turns that into null so the template value is used instead.
                    AuthorizationException(
                        mapped.type,
                        mapped.code,
                        errorCode ?: mapped.error,
                        json.optString("error_description").ifEmpty { null } ?: mapped.errorDescription,
                        json.optString("error_uri").ifEmpty { null }?.toUri() ?: mapped.errorUri,
                        null,
                    )
                } catch (e: JSONException) {
                    AuthorizationException.fromTemplate(
                        AuthorizationException.GeneralErrors.JSON_DESERIALIZATION_ERROR,
                        e,
                    )
                }
            callback.onComplete(null, ex)
        } else {
            val response =
                try {
                    // Parsing throws JSONException when required token fields are missing, which
                    // is reported as a deserialization error instead of a response.
                    ResponseEnvelope.Builder()
                        .setRequest(request)
                        .setExtras(emptyMap())
                        .parse(json)
                        .build()
                } catch (ex: JSONException) {
                    callback.onComplete(
                        null,
                        AuthorizationException.fromTemplate(
                            AuthorizationException.GeneralErrors.JSON_DESERIALIZATION_ERROR,
                            ex,
                        ),
                    )
                    return
                }
            callback.onComplete(response, null)
        }
    }
}
