/*
 * Handles the login result for the receipt amount screen. With data, it copies the ID token
 * string, the token's a value and the cookie into the screen state, works out the amount, and then
 * either sends a DOWN move request or starts the initial setting flow. Without data, it builds an
 * error and picks a dialog from its cause. It uses the view model's idMismatch flag to link a
 * validation failure to a later invalid request.
 */
package app.melmebex

import app.auth.request.InvalidRequestException
import app.auth2.AppAuthErrorInfo as AuthErrors
import app.cancel.ErrorChecker
import app.charge.callback.ViewModelDialogListener
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import params.DialogParams
import app.edy.request.EdyOnlineRequests
import app.errordialog.ErrorDialogFactory
import app.flow3.ChargeSettingsSync
import app.flow3.EdyOnlineFlow
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput
import livedata.AsyncResult
import payment.model.ChargeLimit
import r10.one.auth.Token
import java.lang.ref.WeakReference

class ReceiptAuthResultHandler(
    val viewModel: ReceiptAmountViewModel,
    val confirmActivity: ReceiptAmountConfirm
) : (AsyncResult<Pair<Token?, String?>>) -> Unit {

    override fun invoke(asyncResult: AsyncResult<Pair<Token?, String?>>) {
        val tokenAndCookie = asyncResult.data
        if (tokenAndCookie != null) {
            val token = tokenAndCookie.first
            val cookieValue = tokenAndCookie.second
            val stringValue = this.viewModel.userAuthorizationViewModel.currentIdToken().toString()
            // A result with data must carry a non-null token; a null first element throws here.
            val cardId = token!!.a
            val state = this.confirmActivity.state
            state.secondaryLabel = stringValue
            state.errorMessage = cardId
            state.footer = cookieValue
            val summary = state.summary
            val cardNumber = summary.cardNumber
            val summaryCardId = summary.cardId
            val finalCardNumber = summary.caption
            val times = state.times
            // When exceedsLimit is set, the typed receipt amount is parsed, so "1500" gives 1500
            // and "12a" gives 0 after the stack trace is printed; otherwise times.startTime is
            // used.
            val chargeAmount: Long = if (this.confirmActivity.exceedsLimit) {
                try {
                    state.receiptAmount.toLong()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    0L
                }
            } else {
                times.startTime
            }
            if (summary.visible) {
                val limitSummary = this.confirmActivity.state.summary
                val chargeLimit = ChargeLimit()
                chargeLimit.setChargeMaximum(limitSummary.chargeMaximum)
                chargeLimit.setMaximum(limitSummary.maximum)
                // A visible summary with an amount of 0 or less sends no move and goes straight to
                // the initial setting flow, for example after an unparsable amount.
                if (0L < chargeAmount) {
                    val showCallback = ReceiptAmountViewModel.OnlineShowCallback(WeakReference(this.confirmActivity))
                    // This path passes an empty string where the non-visible path passes
                    // summary.caption, and it routes the response through
                    // EdyOnlineFlow.MoveCallback with OnlineShowCallback.
                    EdyOnlineRequests.move(this.confirmActivity, EdyOnlineFlow.MoveCallback(this.confirmActivity, showCallback, cookieValue), limitSummary.cardNumber, limitSummary.cardId, RppUpDownInput.Direction.DOWN, chargeAmount, "", cookieValue, limitSummary.chargeMinimum, limitSummary.serviceType, chargeLimit)
                    return
                }
                val settingState = this.confirmActivity.state
                val settingSummary = settingState.summary
                val flags = settingState.flags
                ChargeSettingsSync.startInitialSettingFlow(this.confirmActivity, settingSummary.cardNumber, settingSummary.cardId, settingState.secondaryLabel, settingState.errorMessage, settingSummary.caption, flags.active, true, settingState.footer)
                return
            }
            val chargeLimit = ChargeLimit()
            chargeLimit.setChargeMaximum(summary.chargeMaximum)
            chargeLimit.setMaximum(summary.maximum)
            // Here the amount is sent even when it is 0 or negative; OnlineMoveCallback handles
            // the response.
            EdyOnlineRequests.move(this.confirmActivity, ReceiptAmountViewModel.OnlineMoveCallback(WeakReference(this.confirmActivity)), cardNumber, summaryCardId, RppUpDownInput.Direction.DOWN, chargeAmount, finalCardNumber, cookieValue, summary.chargeMinimum, summary.serviceType, chargeLimit)
            return
        }
        val ducException = asyncResult.createError(this.confirmActivity)
        val cause = ducException.cause
        // For an invalid request the dialog is closed, and the not-logged-user message appears
        // only if an earlier validation error set idMismatch; otherwise nothing is shown.
        if (cause is InvalidRequestException) {
            ProgressDialogFragment.dismissIfShowing(this.confirmActivity)
            val idMismatch = this.viewModel.idMismatch.value
            if (true == idMismatch) {
                val dialogParams = DialogParams()
                dialogParams.title = this.confirmActivity.getString(R.string.msg_title_not_logged_user)
                dialogParams.message = this.confirmActivity.getString(R.string.msg_mobile_money_receipt_invalid_student_id_number)
                dialogParams.dismissListener = ReceiptAmountConfirmDialogListener()
                StandardAlertDialogFragment.showDialog(this.confirmActivity, dialogParams)
            }
        } else if (cause is AuthErrors.ValidationException) {
            // The flag is set before logout, so it is already true when a later invalid request is
            // handled; the error dialog waits for the logout callback.
            this.viewModel.idMismatch.value = true
            this.viewModel.userAuthorizationViewModel.logout {
                ProgressDialogFragment.dismissIfShowing(confirmActivity)
                val errorDialogParams = ErrorDialogFactory.create(confirmActivity, ducException)
                errorDialogParams.dismissListener = ReceiptAmountConfirmDismissListener()
                StandardAlertDialogFragment.showDialog(confirmActivity, errorDialogParams)
            }
        } else {
            ProgressDialogFragment.dismissIfShowing(this.confirmActivity)
            val errorDialogParams = ErrorDialogFactory.create(this.confirmActivity, ducException)
            // Only retryable errors get ViewModelDialogListener with code 1 as the dismiss
            // listener; other errors show the dialog with no dismiss listener.
            if (ErrorChecker.isRetryable(ducException)) {
                errorDialogParams.dismissListener = ViewModelDialogListener(this.viewModel, 1)
            }
            StandardAlertDialogFragment.showDialog(this.confirmActivity, errorDialogParams)
        }
    }
}
