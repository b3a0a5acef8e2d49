/*
 * Sends a legacy username and password to serverUrl as a signed JSON POST and decodes the reply
 * into CredentialEncryptionResponse. Everything runs with the parent span current. The body is
 * built first, then signed with the Ed25519 key pair and requestEndpoint's clientId. Next the
 * request gets the signature as Authorization and the trace context from the tracer settings in
 * requestEndpoint.requestBuilder. Once executed, the response is traced on the same span,
 * status-checked, read as UTF-8 and decoded with JsonCodec.Default.
 */
package r10.one.auth

import content.OutgoingBody
import core.CredentialEncryptor
import app.auth.request.RequestSigner
import kotlinx.coroutines.CoroutineScope
import app.net.HttpMethod
import io.ktor.http.ContentType as MediaTypes
import http.setContentType
import json.JsonCodec
import json.JsonFieldsBuilder
import json.putJsonField
import kotlinx.serialization.json.JsonObject
import app.network.client.checkSuccessStatus
import r10.one.auth.internal.Ed25519KeyPair
import io.ktor.client.request.HttpRequestBuilder as RequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement as HttpCall
import io.ktor.client.statement.bodyAsText as readBodyStr
import trace.TraceSpan
import app.logging.TelemetryTracer
import tracing.injectTraceContext
import tracing.traceResponse
import typeinfo.typeInfoImpl
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

class CredentialExchange(
    private val parentScope: TraceSpan,
    private val keyPair: Ed25519KeyPair,
    private val requestEndpoint: CredentialEncryptor,
    private val serverUrl: String,
    private val credential: LegacyCredential
) {
    @OptIn(ExperimentalStdlibApi::class)
    suspend fun CoroutineScope.exchange(): CredentialEncryptionResponse {
        return parentScope.makeCurrent().use {


            val jsonBuilder = JsonFieldsBuilder()
            jsonBuilder.putJsonField("username", credential.username)
            jsonBuilder.putJsonField("password", credential.password)
            // The same string given to the signer below is later set as the request body
            // unchanged, so what is signed and what is sent match.
            val body = JsonObject(jsonBuilder.content).toString()

            val auth = RequestSigner(keyPair).signRequest(
                clientId = requestEndpoint.clientId,
                contentType = "application/json",
                body = body,
                endpointUrl = serverUrl
            )

            val request = RequestBuilder()
            request.method = HttpMethod.POST
            request.url(serverUrl)

            // If signRequest returns null, the request goes out with no Authorization header.
            if (auth != null) {
                request.headers.append("Authorization", auth.toString())
            }
            request.setContentType(MediaTypes.Application.Json)
            if ((body as Any) is OutgoingBody) {
                request.body = body
                request.bodyType = null
            } else {
                request.body = body
                // bodyType declares the body as String, built from typeOf<String> together with
                // its Java type.
                val type = typeOf<String>()
                request.bodyType = typeInfoImpl(type.javaType, String::class, type)
            }

            // ✅ Trace Context Injection
            injectTraceContext(
                requestBuilder = request,
                propagator = TelemetryTracer.textMapPropagator(requestEndpoint.requestBuilder),
                context = parentScope,
                allowSensitiveData = requestEndpoint.requestBuilder.allowSensitiveData
            )

            // The call runs on requestEndpoint.sessionKeys as the client, not on the shared client
            // from AuthSettings.
            val response = HttpCall(request, requestEndpoint.sessionKeys).execute()

            // ✅ Response Tracing
            val tracedResponse = traceResponse(
                response,
                parentScope,
                requestEndpoint.requestBuilder.allowSensitiveData
            )

            tracedResponse.checkSuccessStatus()

            val json = tracedResponse.readBodyStr(Charsets.UTF_8)
            // The decoded response is the value of the use block and so what exchange returns; the
            // span's scope closes only after decoding.
            JsonCodec.Default.decodeFromString(
                CredentialEncryptionResponse.serializer(),
                json)
        }
    }
}
