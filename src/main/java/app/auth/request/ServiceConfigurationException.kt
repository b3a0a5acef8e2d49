/*
 * Recoverable error with a fixed message and an optional cause.
 */
package app.auth.request

class ServiceConfigurationException(
    endpoint: String,
    cause: Throwable?,
) : RecoverableAuthError("Failed to load service configuration", cause)
