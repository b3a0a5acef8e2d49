/*
 * Loads a service configuration in one of two ways, chosen by the sealed subtype, and does the
 * work on Dispatchers.IO. WrappedFromUrl hands the loading to a ConfigurationFetcher built around
 * the shared lazy client from AuthSettings. OpenID fetches the OpenID Connect discovery document
 * itself, traces the request in a span and caches the raw JSON text.
 */
package r10.one.auth

import app.auth.request.DefaultAuthHolder
import app.auth.request.DnsResolver.Companion.mapException
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.opentelemetry.context.Context
import io.opentelemetry.extension.kotlin.asContextElement
import app.auth.support.ResponseDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.network.client.checkSuccessStatus
import r10.one.auth.internal.ServiceConfigurationDocumentModel
import app.logging.AuthStep
import app.logging.TelemetryTracer
import app.logging.TelemetryTracerContainer
import tracing.injectTraceContext
import tracing.recordException
import tracing.startSpan
import tracing.textMapPropagator
import tracing.traceResponse

sealed class ServiceConfigSource {

    abstract suspend fun load(): ServiceConfiguration

    data class WrappedFromUrl(
        val baseUrl: String,
        val telemetryTracer: TelemetryTracerContainer,
    ) : ServiceConfigSource() {

        /**
         * Reading clientLazy.value creates the shared client on first use, and the fetcher is then
         * used as the receiver for fetch.
         */
        override suspend fun load(): ServiceConfiguration {
            val probe = AuthSettings.clientLazy.value
            return withContext(Dispatchers.IO) { with(ConfigurationFetcher(probe, baseUrl, telemetryTracer)) { fetch() } }
        }
    }

    data class OpenID(
        val baseUrl: String,
        val httpClient: HttpClient,
        val telemetryTracer: TelemetryTracerContainer,
    ) : ServiceConfigSource() {

        override suspend fun load(): ServiceConfigurationDocumentModel =
            withContext(Dispatchers.IO) {
                val span = TelemetryTracer.startSpan(telemetryTracer, AuthStep.OPENID_CONFIGURATION)
                // The discovery path is appended to baseUrl as given, with no separator added or
                // removed.
                val configUrl = buildString {
                    append(baseUrl)
                    append("/.well-known/openid-configuration")
                }
                try {
                    // Carries the current OpenTelemetry context into this coroutine, and
                    // makeCurrent marks the span as active until use closes its scope.
                    withContext(Context.current().asContextElement()) {
                        span.makeCurrent().use {
                            val executor = HttpStatement(
                                HttpRequestBuilder().apply {
                                    url(configUrl)
                                    injectTraceContext(
                                        this,
                                        TelemetryTracer.textMapPropagator(telemetryTracer),
                                        span,
                                        telemetryTracer.allowSensitiveData,
                                    )
                                    method = HttpMethod.Get
                                },
                                httpClient,
                            )
                            val responseBody = executor.execute()
                            val tracedBody = traceResponse(responseBody, span, telemetryTracer.allowSensitiveData)
                            // The status is checked before the body is read, so error responses
                            // never reach the decoder or the cache.
                            tracedBody.checkSuccessStatus()
                            val content = tracedBody.bodyAsText(Charsets.UTF_8)
                            // Caching runs in also, after decoding succeeds, so a document that
                            // fails to decode is never stored, and nothing is stored when table is
                            // null.
                            ResponseDecoder.decode(ServiceConfigurationDocumentModel.serializer(), content).also {
                                // The raw document is cached under the service's base URL.
                                DefaultAuthHolder.defaultInstance.table?.edit()?.let { editor ->
                                    editor.putString(baseUrl, content)
                                    editor.apply()
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // An exception from sending, checking or decoding is recorded on the span and
                    // then rethrown as whatever mapException builds from baseUrl and the original
                    // error.
                    recordException(e, span)
                    throw mapException(baseUrl, e)
                }
            }
    }
}
