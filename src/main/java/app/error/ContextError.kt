/*
 * Errors whose domain is the app's package name and whose localized message is taken from the
 * wrapped exception, with the title defaulting to the common error title resource; the nested
 * variant wraps an UnexpectedCaseException built from a resource string.
 */
package app.error

import android.content.Context
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException

open class ContextError(
    context: Context,
    exp: Exception,
    title: String,
) : AppError(
    domain = context.packageName,
    cause = exp,
    localizedMessage = exp.localizedMessage ?: "",
    title = title,
) {
    constructor(context: Context, e: Exception) : this(
        context,
        e,
        context.getString(R.string.app_common_error_title))

    class UnexpectedContextError : ContextError {
        constructor(context: Context) : this(
            context,
            context.getString(R.string.app_common_error_title),
        )

        // The code and codeStr of AppError stay null here.
        constructor(context: Context, title: String) : super(
            context,
            UnexpectedCaseException(context.getString(R.string.app_charge_error_auth_fail_service)),
            title,
        ) {
        }
    }
}
