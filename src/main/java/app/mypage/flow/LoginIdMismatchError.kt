package app.mypage.flow

import android.content.Context
import app.error.ContextError

/**
 * The login ID the server holds for the card differs from the one signed in.
 */
class LoginIdMismatchError(context: Context, exp: Exception, title: String) :
    ContextError(context, exp, title) {

    constructor(context: Context) : this(
        context,
        Exception("The login ID does not match the one registered"),
        context.getString(jp.belvevio.edyapp.R.string.app_common_error_title),
    )
}
