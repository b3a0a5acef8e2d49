/*
 * Registers a response-exception handler that rewraps an IOException as ClientAuthError with its
 * localized message, or an empty one, and the cause; other exceptions propagate unchanged.
 */
package r10.one.auth

import app.auth.request.ClientAuthError
import io.ktor.client.plugins.HttpCallValidatorConfig
import java.io.IOException

object ResponseValidatorConfig :
    (HttpCallValidatorConfig) -> Unit {
    override fun invoke(config: HttpCallValidatorConfig) {
        // موقع تایم‌اوت یا عدم دسترسی شبکه
        config.handleResponseExceptionWithRequest { cause, _ ->
            if (cause is IOException) {
                throw ClientAuthError(cause.localizedMessage ?: "", cause)
            }
        }
    }
}
