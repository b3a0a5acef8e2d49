/*
 * Wraps an AuthError as an AppError with one fixed title string and a message picked by the
 * error's runtime type. Network, crypto, user-presence and any unlisted errors are also sent to
 * ErrorReporter before the generic system message is chosen.
 */
package app.auth2

import android.content.Context
import app.auth.request.AuthError
import app.auth.request.AuthException
import app.auth.request.CryptoAuthError
import app.auth.request.HttpStatusAuthError
import app.auth.request.InvalidRequestException
import app.auth.request.NetworkAuthError
import app.auth.request.RecoverableAuthError
import app.auth.request.ServiceException
import app.auth.request.SessionException
import app.auth.request.UserPresenceAuthError
import app.error.AppError
import jp.belvevio.edyapp.R
import app.crash.ErrorReporter

/**
 * The domain string and the code 0 are fixed, so instances differ only in cause, message and
 * title.
 */
class AuthErrorInfo constructor(
  context: Context,
  throwable: AuthError
) : AppError(
  "r10.one.auth",
  0,
  cause = throwable,
  localizedMessage = messageFor(context, throwable),
  title = titleFor(context)
) {
  private companion object {
    fun titleFor(context: Context): String = context.getString(R.string.common_note_title_uri_failed)

    fun messageFor(context: Context, throwable: AuthError): String {
      // Branches are tried from top to bottom, so an error that matches more than one listed type
      // gets the first matching branch's message.
      return when (throwable) {
        is InvalidRequestException -> {
          context.getString(R.string.common_error_message)
        }

        is RecoverableAuthError,
        is HttpStatusAuthError,
        is AuthException -> {
          context.getString(R.string.common_error_server_message)
        }

        is NetworkAuthError,
        is CryptoAuthError,
        is UserPresenceAuthError -> {
          throwable.stackTraceToString()
          ErrorReporter.instance.report(throwable)
          context.getString(R.string.common_error_system)
        }

        is SessionException,
        is ServiceException -> {
          context.getString(R.string.session_expired_message)
        }

        else -> {
          // Any AuthError subtype not listed above lands here and is reported, the same as the
          // network, crypto and user-presence group.
          throwable.stackTraceToString()
          ErrorReporter.instance.report(throwable)
          context.getString(R.string.common_error_system)
        }
      }
    }
  }
}
