package app.charge.listeners

import app.auth.request.InvalidRequestException
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod
import r10.one.auth.Token

/**
 * First step of the sign-in on the charge method screen: with a token, the sign-in cookie is
 * fetched and handed to the next handler; without one, the error is shown.
 */
class TokenResultForwarder(
    private val screen: SelectChargeMethod,
    private val next: (RawDataWithError<String?>) -> Unit
) : (DataWithError<Token?>) -> Unit {

    override fun invoke(result: DataWithError<Token?>) {
        if (result.data != null) {
            screen.viewModel.userAuthorizationViewModel.fetchArtifactString(next)
            return
        }
        ProgressDialogFragment.dismissIfShowing(screen)
        val appError = result.toAppError(screen.applicationContext)
        // A refused request (InvalidRequestException) ends here without a dialog.
        if (appError.cause is InvalidRequestException) return
        StandardAlertDialogFragment.showDialog(screen, ErrorDialogFactory.create(screen.applicationContext, appError))
    }
}
