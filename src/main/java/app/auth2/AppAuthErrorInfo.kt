/*
 * Wraps an exception as a ContextError for the sign-in code, optionally with a title, and nests
 * the exception types that code raises. Factory builds the error for the 401 retry case from two
 * string resources, and AuthTimeNotUpdated only forwards to Factory.
 */
package app.auth2

import android.app.Application
import android.content.Context
import app.error.ContextError
import jp.belvevio.edyapp.R

class AppAuthErrorInfo : ContextError {
    /**
     * Only this constructor sets title; the Context constructor leaves title to ContextError.
     */
    constructor(context: Application, exp: Exception, title: String) : super(context, exp) {
        this.title = title
    }

    constructor(context: Context, e: Exception) : super(context, e)

    class CancelledException : Exception()

    class ErrorMessageException(message : String) : Exception(message) {
        /** A re-authentication whose sign-in time did not move on: the member has to sign in again. */
        object AuthTimeNotUpdated {
            @JvmStatic
            fun generateError(context: Application): AppAuthErrorInfo = Factory.create(context)
        }

        object Factory {
            @JvmStatic
            fun create(context: Application): AppAuthErrorInfo {
                val exception = ErrorMessageException(context.getString(R.string.retry_message_screen_401))
                return AppAuthErrorInfo(context, exception, context.getString(R.string.retry_title_401))
            }
        }
    }

    class ValidationException(message: String) : Exception(message)
}
