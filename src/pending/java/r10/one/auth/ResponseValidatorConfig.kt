package r10.one.auth

import app.auth.request.ClientAuthError
import plugins.HttpResponseValidator
import plugins.RequestExceptionHandlerWrapper
import java.io.IOException

object ResponseValidatorConfig :
    (HttpResponseValidator.Config) -> Unit {
    override fun invoke(config: HttpResponseValidator.Config) {
        // موقع تایم‌اوت یا عدم دسترسی شبکه
        config.responseExceptionHandlers.add(RequestExceptionHandlerWrapper { cause, _ ->
            if (cause is IOException) {
                // Timeouts and lost connectivity surface as ClientAuthError with the IOException
                // kept as cause. A null message becomes an empty string. Other causes pass through
                // unchanged.
                throw ClientAuthError(cause.localizedMessage ?: "", cause)
            }
        })
    }
}
