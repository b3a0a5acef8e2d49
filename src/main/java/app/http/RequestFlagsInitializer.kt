/*
 * Sets an OkHttp builder to follow no redirects, plain or SSL, and to retry failed connections.
 */
package app.http

import okhttp3.OkHttpClient

class RequestFlagsInitializer : (OkHttpClient.Builder) -> Unit {

    override fun invoke(request: OkHttpClient.Builder) = with(request) {
        followRedirects(false)
        followSslRedirects(false)
        retryOnConnectionFailure(true)
        // with returns its last expression, so Unit keeps invoke from returning the builder.
        Unit
    }

    companion object {
        val instance = RequestFlagsInitializer()
    }
}
