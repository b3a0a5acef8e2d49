package app.mypage.flow

import android.content.Context
import app.error.ContextError

/**
 * The member has to act before going on (confirm or update their details): the error dialogs offer that action or a check.
 */
open class ActionRequiredError(context: Context, exp: Exception, title: String) :
    ContextError(context, exp, title)
