/*
 * Loads the sign-in service's configuration with a GET on the service URL plus
 * "/api/v1/discovery/configuration", run inside a tracing span for the discovery step. Before
 * sending, the span's trace context is injected into the request; the response goes through
 * traceResponse and checkSuccessStatus before its body is read. The body text is decoded into
 * CatConfiguration and also kept raw in DefaultAuthHolder's preference table. Any exception is
 * recorded on the span, then rethrown as what DnsResolver.mapException returns for the service
 * URL.
 */
package r10.one.auth

import io.ktor.client.HttpClient as ConfigHolder
import io.opentelemetry.context.Context as CurrentContext
import app.auth.request.DnsResolver
import app.auth.request.DefaultAuthHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import io.opentelemetry.extension.kotlin.asContextElement
import io.ktor.http.HttpMethod
import app.network.client.checkSuccessStatus
import io.ktor.client.request.HttpRequestBuilder as RequestBuilder
import io.ktor.client.request.url
import app.auth.support.ResponseDecoder
import io.ktor.client.statement.HttpStatement as HttpCall
import io.ktor.client.statement.bodyAsText as readBodyStr
import app.logging.AuthStep
import app.logging.TelemetryTracer
import app.logging.TelemetryTracerContainer
import tracing.injectTraceContext
import tracing.startSpan
import tracing.textMapPropagator
import tracing.recordException
import tracing.traceResponse

class ConfigurationFetcher(
    private val client: ConfigHolder,
    private val service: String,
    private val config: TelemetryTracerContainer
) {
    suspend fun CoroutineScope.fetch(): CatConfiguration {
        val httpClient = client
        val url = service
        // The span is started outside the try so that the catch block can record a failure on it.
        val span = TelemetryTracer.startSpan(
            config = config,
            step = AuthStep.DISCOVERY_CONFIGURATION
        )
        try {
            // asContextElement carries the current OpenTelemetry context with the coroutine across
            // suspensions, and use closes the span's scope when the block ends.
            return withContext(CurrentContext.current().asContextElement()) {
                span.makeCurrent().use {
                    val request = RequestBuilder()
                    request.method = HttpMethod.Get
                    // Plain concatenation, so a service "S" gives
                    // "S/api/v1/discovery/configuration".
                    request.url(url + "/api/v1/discovery/configuration")

                    // ✅ Trace Context Injection
                    injectTraceContext(
                        requestBuilder = request,
                        propagator = TelemetryTracer.textMapPropagator(config),
                        context = span,
                        allowSensitiveData = config.allowSensitiveData
                    )

                    val response = HttpCall(request, httpClient).execute()

                    // ✅ Response Tracing
                    val tracedResponse = traceResponse(response, span, config.allowSensitiveData)

                    tracedResponse.checkSuccessStatus()
                    // The body is read once as UTF-8 and the same text serves both decoding and
                    // caching.
                    val body = tracedResponse.readBodyStr(Charsets.UTF_8)
                    // Decoding comes before caching, so a body that fails to decode is never
                    // stored.
                    val res: CatConfiguration = ResponseDecoder.decode(CatConfiguration.serializer(), body)
                    // Cache the raw configuration under the service URL
                    val preferences = DefaultAuthHolder.defaultInstance.table
                    // A null table or editor skips caching, and the decoded result is still
                    // returned.
                    if (preferences != null) {
                        val editor = preferences.edit()
                        if (editor != null) {
                            // The key is the service URL, not the full endpoint, so each service
                            // keeps one entry that each successful fetch overwrites.
                            editor.putString(url, body)
                            editor.apply()
                        }
                    }
                    return@withContext res
                }
            }
        } catch (e: Exception) {
            recordException(e, span)
            throw DnsResolver.mapException(url, e)
        }
    }


}
