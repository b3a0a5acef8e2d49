package app.mypage.flow

import android.content.Context
import app.error.ContextError

/**
 * The login ID and the RSP ID do not belong together while registering a card: the card is not
 * registered to this account.
 */
class NotRegisteredError(context: Context, exp: Exception, title: String) :
    ContextError(context, exp, title)
