package core

import app.auth.request.RecoverableAuthError

/** The stored session keys could not be used because the user has not authenticated recently. */
class KeyAccessException(cause: Throwable) :
    RecoverableAuthError("Session keys require user authentication before use", cause)
