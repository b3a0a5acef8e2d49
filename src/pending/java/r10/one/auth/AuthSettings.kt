package r10.one.auth

import client.ClientConfigBuilder
import client.ConfigHolder
import client.EngineCloser
import app.auth.request.DefaultSecurityPolicy
import kotlinx.coroutines.Job as CancellableJob
import engine.HttpEngineConfig
import engine.HttpEngineFactory
import telemetry.TelemetryProvider
import app.logging.TelemetryTracerContainer

class AuthSettings {
    var retryConfig = DefaultSecurityPolicy(300, false, false)
    val httpConfig = TelemetryTracerContainer(
        telemetry = TelemetryProvider.noop(),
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
            val engine = engineFactory.create(builder.engineConfig)
            val client = ConfigHolder(engine, builder)
            // Close the engine once the client's job completes
            val job = client.coroutineContext[CancellableJob.Key]!!
            job.invokeOnCompletion(EngineCloser(engine))
            client
        }
    }
}
