package app.mypage.flow

import android.content.Context
import app.error.ContextError

/**
 * The charge method checked is already registered under another login ID. Error dialogs of the
 * charge screens give it a dialog of its own.
 */
class ApiErrorResult(context: Context, exp: Exception, title: String) :
    ContextError(context, exp, title)
