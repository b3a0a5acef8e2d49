package core

import app.auth.request.RecoverableAuthError

/** The sign-in service answered with a status the client does not expect. */
class UnexpectedStatusException(val statusCode: Int, cause: Throwable?) :
    RecoverableAuthError("Unexpected response status (status code = $statusCode)", cause)
