package app.network.client

import app.pipeline.BodyBuilder
import app.plugins.HttpRequestRetry
import java.io.IOException

class RetryOnIoExceptionPredicate : Function3<HttpRequestRetry.RetryContext, BodyBuilder, Throwable, Boolean> {
    /**
     * Only I/O failures are retried. Any other exception fails at once.
     */
    override fun invoke(retryApiResponse: HttpRequestRetry.RetryContext, request: BodyBuilder, cause: Throwable): Boolean {
        return cause is IOException
    }
}
