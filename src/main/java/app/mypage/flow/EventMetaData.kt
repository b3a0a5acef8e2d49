package app.mypage.flow

import android.content.Context
import app.error.ContextError

/**
 * Security error of the My Page check: the login ID is already tied to another My Page account.
 */
class EventMetaData(context: Context, exp: Exception, title: String) :
    ContextError(context, exp, title)
