package r10.one.auth

import io.ktor.client.HttpClientConfig as ClientConfigBuilder
import io.ktor.client.HttpClient as ConfigHolder
import app.auth.request.DefaultSecurityPolicy
import kotlinx.coroutines.Job as CancellableJob
import io.ktor.client.engine.okhttp.OkHttpConfig as HttpEngineConfig
import io.ktor.client.engine.okhttp.OkHttp as HttpEngineFactory
import telemetry.DefaultOpenTelemetry
import app.logging.TelemetryTracerContainer

class AuthSettings {
    var retryConfig = DefaultSecurityPolicy(300, false, false)
    val httpConfig = TelemetryTracerContainer(
        openTelemetry = DefaultOpenTelemetry.INSTANCE,
        allowSensitiveData = false
    )
    var baseUrl: String? = null
    val threshold = 80.0
    var clientId: String? = null

    companion object {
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
