/*
 * Handles the result of a token request for the charge-method screen. When a token arrived, it
 * marks the top page for restart, stores the current ID token in the operation context and fetches
 * the charge methods again. When no token came back, it dismisses any progress dialog and shows
 * the error, unless the error comes from an invalid request.
 */
package app.autocharge2

import app.auth.request.InvalidRequestException
import app.charge.ErrorNavigator
import app.dialog.ProgressDialogFragment
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.autocharge.LeadToSelectChargeMethod
import jp.belvevio.edyapp.android.view.top.TopPage
import r10.one.auth.Token

class AuthTokenHandler(
    val viewModel: OperationViewModel,
    val chargeMethod: LeadToSelectChargeMethod
) : Function1<DataWithError<Token?>, Unit> {

    override fun invoke(tokenWithError: DataWithError<Token?>) {
        val authViewModel = viewModel.userAuthorizationViewModel
        // Falls back to an empty string when no current ID token is available.
        val idToken = authViewModel.currentIdToken()?.a.orEmpty()

        val chargeLoader = ChargeMethodLoader(viewModel)

        if (tokenWithError.data != null) {
            TopPage.markRestartNeeded()
            chargeLoader.getOperationContext()?.idToken = idToken
            chargeLoader.fetchChargeMethods(chargeMethod, false)
            return
        }

        ProgressDialogFragment.dismissIfShowing(chargeMethod)

        val error = tokenWithError.toAppError(chargeMethod)
        if (error.cause !is InvalidRequestException) {
            ErrorNavigator.showError(chargeMethod, error, null, true)
        }
    }
}
