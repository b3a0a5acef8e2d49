package app.mypage.flow

import android.content.Context
import app.error.ContextError
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException

/**
 * The server answered the My Page registration check with no status or an unknown one. Shown
 * as the common error.
 */
class NoticeDialogs(context: Context) : ContextError(
    context,
    UnexpectedCaseException("unknown My Page registration status"),
    context.getString(R.string.app_common_error_title),
)
