/*
 * Posts a legacy credential, packed into a cookie built from an Ed25519 key pair, to the
 * credential-encryption endpoint and returns the decoded response. The endpoint comes from the
 * service configuration. A telemetry span wraps the request and records any exception, and HTTP
 * status failures are rethrown as HttpStatusAuthError.
 */
package app.auth.request

import app.logging.AuthStep
import app.logging.TelemetryTracer as TelemetryOperationTracer
import tracing.recordException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.opentelemetry.context.Context
import io.opentelemetry.extension.kotlin.asContextElement
import kotlinx.coroutines.withContext
import r10.one.auth.CredentialEncryptionResponse
import r10.one.auth.LegacyCredential
import r10.one.auth.ServiceConfiguration
import r10.one.auth.internal.Ed25519KeyPair
import r10.one.auth.internal.ServiceConfigurationDocumentModel

internal class LegacyCredentialEncryptor(
    private val serviceConfig: ServiceConfiguration,
    private val clientId: String,
    private val httpClient: HttpClient,
    private val requestBuilder: TelemetryOperationTracer,
) {
    suspend fun encryptCredential(
        credential: LegacyCredential,
        keyPair: Ed25519KeyPair,
    ): CredentialEncryptionResponse? {
        // A configuration document takes the endpoint from its optional external section; any
        // other configuration derives it from baseUrl(). A null endpoint returns null before any
        // span is started.
        val uri = when (serviceConfig) {
            is ServiceConfigurationDocumentModel -> {
                serviceConfig.external?.credentialEncryptionEndpoint
            }

            else -> "${serviceConfig.baseUrl()}/api/v1/encrypt_credential"
        } ?: return null

        val operation = requestBuilder.startSpan(
            spanNames = AuthStep.ENCRYPT_CREDENTIAL,
            clientId = clientId
        )
        return try {
            // Carries the current OpenTelemetry context into the coroutine so that the HTTP call
            // inherits it.
            withContext(Context.current().asContextElement()) {
                val builder = CookieRequestBuilder(
                    publicKey = keyPair,
                )
                httpClient.post(uri) {
                    setBody(
                        CookieRequestModel(
                            cookie = builder.buildSecureCookie(credential),
                        )
                    )
                }.body<CredentialEncryptionResponse>()
            }
        } catch (t: Exception) {
            recordException(t, operation)
            // Only ResponseException is converted, passing its status value (e.g. 401) to
            // HttpStatusAuthError; every other exception, cancellation included, is rethrown as
            // is.
            if (t is ResponseException) {
                throw HttpStatusAuthError(
                    t.response.status.value, null,
                    "Failed to process legacy credential request", 0,
                )
            }
            throw t
        }
    }

}
