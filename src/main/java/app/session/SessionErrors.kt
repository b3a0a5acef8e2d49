package app.session

import app.cancel.ErrorChecker
import app.error.AppError

/**
 * True when the sign-in session was not obtained because the member turned the sign-in down (or
 * it was cancelled): after a logout the screens then ask the member to log in again.
 */
fun AppError.isSessionExpired(): Boolean = ErrorChecker.isCancellation(this)
