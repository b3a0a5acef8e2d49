package app.log

import app.crash.ErrorReporter

/**
 * Reports an unexpected state through the app's [ErrorReporter] after checking the checked value (as compiled
 * Kotlin checks a parameter): `report(value, name, cause, error)` throws a NullPointerException naming [name] when
 * [value] is null, otherwise records [error] (non-fatal). Written for the project (the first commit only imports it).
 */
object ThrowableReporter {
    @JvmStatic
    fun report(value: Any?, name: String, cause: Throwable, error: Throwable) {
        if (value == null) {
            throw NullPointerException("Parameter specified as non-null is null: $name").initCause(cause)
        }
        ErrorReporter.getInstance().report(error)
    }
}
