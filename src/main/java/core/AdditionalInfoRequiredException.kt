package core

import app.auth.request.RecoverableAuthError

/**
 * The requested artifacts need the member to register more information first (the message names
 * the missing claims).
 */
class AdditionalInfoRequiredException(message: String, cause: Throwable?) :
    RecoverableAuthError(message, cause)
