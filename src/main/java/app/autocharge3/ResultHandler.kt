/*
 * Reports an unexpected context error. It null-checks error, using message as the parameter name,
 * and then hands report to the ErrorReporter singleton.
 */
package app.autocharge3

import app.error.ContextError
import app.crash.ErrorReporter
import kotlin.jvm.internal.Intrinsics

fun applyResult(
        error: ContextError.UnexpectedContextError,
        message: String,
        cause: ContextError.UnexpectedContextError,
        report: ContextError.UnexpectedContextError
) {
    Intrinsics.checkNotNullParameter(error, message)
    cause.stackTraceToString()
    ErrorReporter.getInstance().report(report)
}
