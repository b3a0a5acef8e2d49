/*
 * Exposes a URL-based config source's suspending get as an invokable function object.
 */
package app.auth.request

import r10.one.auth.ServiceConfigSource

public class FetchFunctionRef(
    private val receiver: ServiceConfigSource.WrappedFromUrlConfigSource
) {
    public suspend fun invoke(): Any? = receiver.get()
}
