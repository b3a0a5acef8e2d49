/*
 * Handles a cookie result on the RakutenIdChargeHandler login path. A cookie and the current ID
 * token text are stored in the handler's context before fetchToken continues with
 * LoginResultHandler. A missing cookie closes the progress dialog and shows the error.
 */
package app.click.topmenu

import app.cancel.ErrorChecker
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.view.top.TopPage

class TokenCallback(
    private val handler: TopPageViewModel.RakutenIdChargeHandler,
    private val viewModel: TopPageViewModel,
    private val page: TopPage
) : (RawDataWithError<String?>) -> Unit {
    override fun invoke(result: RawDataWithError<String?>) {
        val cookie = result.data as String?
        if (cookie != null) {
            val context = handler.currentContext()
            // If the handler has no current context, both writes are skipped, but fetchToken still
            // runs.
            context?.raCookie = cookie
            handler.currentContext()?.idToken = viewModel.userAuthorizationViewModel.currentIdToken().toString()
            viewModel.userAuthorizationViewModel.fetchToken(LoginResultHandler(handler, page))
        } else {
            ProgressDialogFragment.dismissIfShowing(page)
            val error = result.toError(page)
            val params = ErrorDialogFactory.createParams(page, error)
            // Only a cancel error gets PageDialogButtonListener on its positive button.
            if (ErrorChecker.isCancel(error)) {
                params.positiveListener = PageDialogButtonListener()
            }
            StandardAlertDialogFragment.showDialog(page, params)
        }
    }
}
