package jp.belvevio.edyapp.android.view.charge.conf.card

import app.auth.request.InvalidRequestException
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.edy.request.TimestampedRequests
import app.errordialog.ErrorDialogFactory
import app.cancel.ErrorChecker
import braroza.ChargeConfigInfoConfirmDialogListener
import braroza.RakutenIdModifyViewModel
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import payment.model.CvvInput
import r10.one.auth.Token

/**
 * Sign-in result (exchange token) of the card-info confirm screen's set-up button. With the token,
 * a card that asks for its security code has the typed code exchanged for a CVV token first
 * (SetCvvTokenCallback, then the CVV confirmation, then the set-up with the lock); a card that
 * does not (isFirstAuthInfo) is set as the charge method at once, with the lock flag the button
 * stored on the model. The id token and the exchange token travel along as authCode and authSeq.
 * A failed sign-in closes the progress and is shown (an ended session returns to the top page when
 * its dialog closes); a refused request (InvalidRequestException) ends without a dialog.
 */
class ChargeConfigInfoConfirmTokenHandler(
    private val viewModel: RakutenIdModifyViewModel,
    private val activity: ChargeConfigInfoConfirm
) : (DataWithError<Token?>) -> Unit {

    override fun invoke(result: DataWithError<Token?>) {
        if (activity.isFinishing) return
        val token = result.data
        if (token == null) {
            ProgressDialogFragment.dismissIfShowing(activity)
            val appError = result.toAppError(activity.applicationContext)
            if (appError.cause is InvalidRequestException) return
            val params = ErrorDialogFactory.create(activity.applicationContext, appError)
            // an ended session: closing the dialog returns to the top page
            if (ErrorChecker.shouldClearSession(appError)) params.dismissListener = ChargeConfigInfoConfirmDialogListener(activity)
            StandardAlertDialogFragment.showDialog(activity, params)
            return
        }
        val idToken = viewModel.userAuthorizationViewModel.currentIdToken()?.toString() ?: ""
        val card = activity.selectedCard
        if (card != null && !card.isFirstAuthInfo) {
            val input = CvvInput()
            input.cvv = activity.secEditText.text.toString()
            TimestampedRequests.send(activity.applicationContext,
                ChargeConfigInfoConfirm.SetCvvTokenCallback(activity, idToken, token.value), input)
        } else {
            activity.requestCardAuth(idToken, token.value, activity.model.withLock)
        }
    }
}
