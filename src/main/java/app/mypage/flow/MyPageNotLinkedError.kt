package app.mypage.flow

import android.content.Context
import app.error.ContextError

/**
 * The account has no My Page link yet. Start treats it as a soft result and still opens the top
 * page.
 */
class MyPageNotLinkedError(context: Context, exp: Exception, title: String) :
    ContextError(context, exp, title) {

    constructor(context: Context) : this(
        context,
        Exception("このアカウントはマイページと連携していません"),
        context.getString(jp.belvevio.edyapp.R.string.app_common_error_title),
    )
}
