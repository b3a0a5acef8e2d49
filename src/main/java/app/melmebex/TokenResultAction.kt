/*
 * Handles the authorization result holding a token and an RA cookie for the mobile-change screen.
 * On data, it fills idToken and raCookie into the view model's stored context and runs the check
 * with CHECK_ONLY. On failure, it dismisses progress and shows an error dialog unless the cause is
 * an InvalidRequestException.
 */
package app.melmebex

import app.auth.request.InvalidRequestException
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.android.view.melmebex.ExplainMobileChange
import jp.belvevio.edyapp.android.view.top.TopPage
import livedata.AsyncResult
import r10.one.auth.Token

class TokenResultAction(
    private val viewModel: MobileChangeViewModel,
    private val activity: ExplainMobileChange
) : Function1<AsyncResult<Pair<Token?, String?>>, Unit> {

    override fun invoke(tokenAndRaCookieWithError: AsyncResult<Pair<Token?, String?>>) {

        val actions = viewModel.MobileChangeActions()

        val tokenAndRaCookie = tokenAndRaCookieWithError.data
        if (tokenAndRaCookie != null) {

            TopPage.markRestartNeeded()

            // 成功
            viewModel.operationContext.value!!.run {
                // The id token comes from the authorization view model, not from the Token in the
                // result pair.
                idToken = viewModel.userAuthorizationViewModel.currentIdToken().toString()
                // A null cookie is stored as an empty string.
                raCookie = tokenAndRaCookie.second ?: ""
                actions.startOperation(activity, false)
            }

        } else {

            ProgressDialogFragment.dismissIfShowing(activity)

            // InvalidRequestException起因のエラーはダイアログを出さない
            val appError = tokenAndRaCookieWithError.getAppError(activity)
            if (appError.cause !is InvalidRequestException) {
                StandardAlertDialogFragment.showDialog(activity, ErrorDialogFactory.create(activity, appError))
            }

        }

    }

}
