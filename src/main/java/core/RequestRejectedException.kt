package core

import app.auth.request.RecoverableAuthError

/** The sign-in service refused the request because too many were made (429). */
class RequestRejectedException(message: String = "Request rejected due to too many attempts", cause: Throwable? = null) :
    RecoverableAuthError(message, cause)
