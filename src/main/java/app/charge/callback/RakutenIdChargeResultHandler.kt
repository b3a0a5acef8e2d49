/*
 * Consumes the result of the sign-in that comes before a card charge. When data is present, it
 * either finishes a biometric-auth setting, hiding progress and reporting success to the charge
 * input fragment, or builds the charge request from the token pair and starts the card charge
 * flow. When data is absent, the error's cause picks the response: an ID-mismatch notice, a
 * logout, an authentication failure dialog with two buttons, a server failure dialog, or a generic
 * error dialog. The biometric-auth flag is cleared after every error path.
 */
package app.charge.callback

import app.auth.request.InvalidRequestException
import app.auth2.AppAuthErrorInfo.ValidationException
import app.biometric.ContextException
import app.cancel.ErrorChecker
import app.charge2.CardChargeFlow
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.DialogButtonClickAdapter
import app.model4.ChargeRequest as HistoryRequest
import params.DialogParams
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.view.charge.CardRakutenIdCharge
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment
import livedata.AsyncResult
import r10.one.auth.Token

class RakutenIdChargeResultHandler(
    private val viewModel: RakutenIdChargeViewModel,
    private val charge: CardRakutenIdCharge
) : (AsyncResult<Pair<Token, String>>) -> Unit {

    override fun invoke(result: AsyncResult<Pair<Token, String>>) {
        val data = result.data
        if (data != null) {
            val token = data.first
            val idToken = data.second
            // Despite its name, this holds the current ID token as a string; it becomes the
            // request's idToken and the charge flow's third argument.
            val clientId = viewModel.userAuthorizationViewModel.currentIdToken().toString()
            val isBiometricsAuthSetting = viewModel.isBiometricsAuthSetting.value ?: false
            // A null flag counts as false, so the charge path is taken.
            if (isBiometricsAuthSetting) {
                // Reset before success is reported, so the next result is not treated as biometric
                // setup.
                viewModel.isBiometricsAuthSetting.value = false
                ProgressDialogFragment.dismiss(charge)
                // The !! throws NullPointerException if no ChargeInputFragment is attached to the
                // activity.
                ChargeInputFragment.find(charge.supportFragmentManager)!!.onChargeSuccess()
            } else {
                // The token's a value becomes both the request token and the flow's account
                // argument, and the pair's second string becomes raCookie.
                val accountId = token.a
                val request = HistoryRequest()
                request.idToken = clientId
                request.token = accountId
                request.raCookie = idToken
                val model = charge.model
                // The request is stored on the screen's model before the charge flow starts.
                model.request = request
                CardChargeFlow.startChargeFlow(
                    charge,
                    model.record.issued,
                    clientId,
                    accountId,
                    idToken,
                    CardChargeFlow.ChargeFlowMode.CHARGE_EXECUTION,
                    CardRakutenIdCharge.CardTokenListCallback()
                )
            }
            // Returning here skips both the error handling and the flag reset at the end.
            return
        }

        // Reached only when data is null; the type of the error's cause decides which branch runs.
        val error = result.toAppError(charge)
        val cause = error.cause
        when (cause) {
            is InvalidRequestException -> {
                ProgressDialogFragment.dismiss(charge)
                ChargeInputFragment.find(charge.supportFragmentManager)!!.onChargeCancel()
                // The mismatch dialog appears only if an earlier ValidationException result set
                // idMismatch; otherwise the charge is cancelled without a dialog.
                if (true == viewModel.idMismatch.value) {
                    val params: DialogParams = DialogParams().apply {
                        title = charge.getString(R.string.ErrorTitleIdMismatch)
                        positiveButtonText = charge.getString(R.string.NegativeButtonTitleReturnToTop)
                        dismissAction = ReturnToTopDialogAction()
                    }
                    StandardAlertDialogFragment.showDialog(charge, params)
                }
            }
            is ValidationException -> {
                // Sets the flag that a later InvalidRequestException result reads, then logs out
                // with an EventDispatcher that carries this error; no progress dismissal or dialog
                // happens in this branch.
                viewModel.idMismatch.value = true
                viewModel.userAuthorizationViewModel.logout(EventDispatcher(charge, error))
            }
            is ContextException.AuthError -> {
                ProgressDialogFragment.dismiss(charge)
                ChargeInputFragment.find(charge.supportFragmentManager)!!.onChargeCancel()
                val params: DialogParams = DialogParams().apply {
                    // Back presses and outside taps cannot close this dialog, so the user must
                    // press one of its two buttons.
                    cancelable = false
                    title = charge.getString(2131755283)
                    positiveButtonText = charge.getString(2131755282)
                    positiveAction = DialogButtonClickAdapter(CloseDialogAction(0))
                    negativeButtonText = charge.getString(2131755281)
                    negativeAction = DialogButtonClickAdapter(RetryDialogAction(0))
                }
                StandardAlertDialogFragment.showDialog(charge, params)
            }
            is ContextException.ServerError -> {
                ProgressDialogFragment.dismiss(charge)
                ChargeInputFragment.find(charge.supportFragmentManager)!!.onChargeCancel()
                val params: DialogParams = DialogParams().apply {
                    title = charge.getString(R.string.MessageServerConnectFail)
                    negativeButtonText = charge.getString(R.string.ErrorDialogButtonTitleClose)
                    negativeAction = CardIdChargeDialogAction()
                }
                StandardAlertDialogFragment.showDialog(charge, params)
            }
            else -> {
                ProgressDialogFragment.dismiss(charge)
                ChargeInputFragment.find(charge.supportFragmentManager)!!.onChargeCancel()
                val params: DialogParams = ErrorDialogFactory.create(charge, error)
                // CardIdChargeDialogCallback runs on dismissal only when ErrorChecker reports that
                // the session must be cleared.
                if (ErrorChecker.shouldClearSession(error)) {
                    params.dismissAction = CardIdChargeDialogCallback(charge)
                }
                StandardAlertDialogFragment.showDialog(charge, params)
            }
        }
        // Runs after every error branch, including ValidationException.
        viewModel.isBiometricsAuthSetting.value = false
    }
}
