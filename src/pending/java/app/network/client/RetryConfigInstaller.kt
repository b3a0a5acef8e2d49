package app.network.client

import app.plugins.HttpRequestRetry

class RetryConfigInstaller : Function1<HttpRequestRetry.Config, Unit> {
    @JvmField
    val maxRetries = 2

    /**
     * Up to two retries after the first attempt, using the plugin's default delay.
     */
    override fun invoke(apiClientProvider: HttpRequestRetry.Config) {
        apiClientProvider.maxRetries = maxRetries
        apiClientProvider.retryPredicate = RetryOnIoExceptionPredicate()
        HttpRequestRetry.Config.applyDefaultDelay(apiClientProvider)
    }
}
