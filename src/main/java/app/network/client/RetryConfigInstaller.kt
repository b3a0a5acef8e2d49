/*
 * Retry setup allowing up to two retries, only after IOException failures, with exponential
 * backoff between attempts.
 */
package app.network.client

import io.ktor.client.plugins.HttpRequestRetryConfig

class RetryConfigInstaller : Function1<HttpRequestRetryConfig, Unit> {
    @JvmField
    val maxRetries = 2

    override fun invoke(apiClientProvider: HttpRequestRetryConfig) {
        apiClientProvider.maxRetries = maxRetries
        apiClientProvider.retryOnExceptionIf(maxRetries, RetryOnIoExceptionPredicate())
        apiClientProvider.exponentialDelay()
    }
}
