/*
 * A retry predicate that ignores the context and request and returns true only for an IOException
 * or a subclass of it; anything else fails without a retry.
 */
package app.network.client

import io.ktor.client.plugins.HttpRetryShouldRetryContext
import io.ktor.client.request.HttpRequestBuilder as BodyBuilder
import java.io.IOException

class RetryOnIoExceptionPredicate : Function3<HttpRetryShouldRetryContext, BodyBuilder, Throwable, Boolean> {
    override fun invoke(retryApiResponse: HttpRetryShouldRetryContext, request: BodyBuilder, cause: Throwable): Boolean {
        return cause is IOException
    }
}
