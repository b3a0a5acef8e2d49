package app.mypage.flow

import android.content.Context
import app.error.ContextError

/**
 * A failure the user can retry (the member service could not be reached): the error dialogs offer retry and another card.
 */
open class RetryableError(context: Context, exp: Exception, title: String) :
    ContextError(context, exp, title)
