package app.mypage.flow

import android.content.Context
import app.error.ContextError

/**
 * The login ID and the RSP ID do not belong together outside card registration: the signed-in
 * account is not the one the check is for.
 */
class AuthenticationException(context: Context, exp: Exception, title: String) :
    ContextError(context, exp, title)
