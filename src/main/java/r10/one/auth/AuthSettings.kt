package r10.one.auth

import io.ktor.client.HttpClientConfig as ClientConfigBuilder
import io.ktor.client.HttpClient as ConfigHolder
import app.auth.request.DefaultSecurityPolicy
import kotlinx.coroutines.Job as CancellableJob
import io.ktor.client.engine.okhttp.OkHttpConfig as HttpEngineConfig
import io.ktor.client.engine.okhttp.OkHttp as HttpEngineFactory
import telemetry.DefaultOpenTelemetry
import app.logging.TelemetryTracerContainer
import core.SecurityPolicy

class AuthSettings {
    var retryConfig = DefaultSecurityPolicy(300, false, false)
    val httpConfig = TelemetryTracerContainer(
        openTelemetry = DefaultOpenTelemetry.INSTANCE,
        allowSensitiveData = false
    )
    var baseUrl: String? = null
    val threshold = 80.0
    var clientId: String = ""

    /** Base URL of the sign-in service; its configuration is loaded from there. */
    var serviceUrl: String? = null

    /** Tag of the product on whose behalf the app signs in. */
    var productTag: String? = null

    /** Scopes asked for when a session is requested. */
    val scopes: MutableSet<String> = linkedSetOf()

    /** Name of the app, shown on the sign-in pages. */
    var appName: String? = null

    /** Seconds before its expiry at which a stored session already counts as expired and is refreshed. */
    var timeout: Double = 60.0

    /** How the session storage is kept. */
    var storage: SecurityPolicy = SecurityPolicy()

    /** Tracing of the sign-in calls (same as [httpConfig]). */
    val telemetryTracer: TelemetryTracerContainer
        get() = httpConfig

    companion object {
        /** The shared HTTP client of the sign-in code (same as [clientLazy]). */
        @JvmStatic
        val defaults: ConfigHolder
            get() = clientLazy.value

        @JvmField
        val clientLazy: Lazy<ConfigHolder> = lazy {
            val engineFactory = HttpEngineFactory
            val builder = ClientConfigBuilder<HttpEngineConfig>()
            HttpClientConfig.invoke(builder)
            val engine = engineFactory.create()
            val client = ConfigHolder(engine, builder)
            // Close the engine once the client's job completes
            val job = client.coroutineContext[CancellableJob.Key]!!
            job.invokeOnCompletion { engine.close() }
            client
        }
    }
}
