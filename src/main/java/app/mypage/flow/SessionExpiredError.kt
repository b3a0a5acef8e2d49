package app.mypage.flow

import android.content.Context
import app.error.ContextError

/**
 * The member's sign-in session has ended: the error dialogs offer to log in again (and a help page).
 */
open class SessionExpiredError(context: Context, exp: Exception, title: String) :
    ContextError(context, exp, title)
