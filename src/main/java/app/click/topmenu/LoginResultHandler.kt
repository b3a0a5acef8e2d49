/*
 * Handles a login token result. On success it copies token.a into the charge handler context's
 * exchangeToken and runs checkRakutenIdCharge with false. On failure it dismisses the progress
 * dialog and shows an error dialog built from the AppError.
 */
package app.click.topmenu

import app.errordialog.ErrorDialogFactory
import app.cancel.ErrorChecker
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.top.TopPage
import r10.one.auth.Token

class LoginResultHandler(
    private val handler: TopPageViewModel.RakutenIdChargeHandler,
    private val topPage: TopPage): ((DataWithError<*>) -> Unit) {
    override fun invoke(data: DataWithError<*>) {
        (data.data as Token?)?.let { token ->
            handler.currentContext()?.let { context ->
                context.exchangeToken = token.a
            }
            // The check runs even when the context is null and no token was stored; the return
            // keeps the error path from running.
            handler.checkRakutenIdCharge(topPage, false)
            return
        }
        ProgressDialogFragment.dismissIfShowing(topPage)
        val appError = data.toAppError(topPage)
        val errorParams = ErrorDialogFactory.create(topPage, appError)
        // Only errors that ErrorChecker says require login get a PageDialogButtonListener on the
        // positive button; others keep the factory default.
        if (ErrorChecker.requiresLogin(appError)) {
            errorParams.positiveListener = PageDialogButtonListener()
        }
        StandardAlertDialogFragment.showDialog(topPage, errorParams)
    }
}
