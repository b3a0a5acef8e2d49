/*
 * Turns the cookie returned by authorization into a balance move request. The amount comes from
 * the input field, and the direction and limits come from the screen's model entry. On errors it
 * branches by cause: InvalidRequestException, ValidationException (user mismatch), or anything
 * else.
 */
package app.rpp

import android.widget.Button
import android.widget.EditText
import app.auth.request.InvalidRequestException
import app.auth2.AppAuthErrorInfo
import app.cancel.ErrorChecker
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.errordialog.ErrorDialogFactory
import params.DialogParams
import app.edy.request.EdyOnlineRequests
import app.flow2.MoveRequestCallback
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput
import jp.belvevio.edyapp.android.view.rpp.RppUpDownViewModel
import payment.model.ChargeLimit
import java.lang.ref.WeakReference

class UpDownResponseHandler(
    private val viewModel: RppUpDownViewModel,
    private val rppUpDownInput: RppUpDownInput
) : (RawDataWithError<String?>?) -> Unit {
    override fun invoke(data: RawDataWithError<String?>?) {
        val cookie = data?.getData()
        // Both a null result and a result with null data land in the else branch, where data!!
        // requires the result itself to be non-null.
        if (null != cookie) {
            // 通信成功
            val direction =
                if (viewModel.switchUpDownCounter.value == true) RppUpDownInput.Direction.UP else RppUpDownInput.Direction.DOWN
            // Direction is UP only when switchUpDownCounter holds true; false or unset gives DOWN.
            // The next button is disabled before sending so the move can't be started twice.
            val t = rppUpDownInput.findViewById<Button>(R.id.rpp_up_down_next_button)
            t.isEnabled = false
            val target = rppUpDownInput.findViewById<EditText>(R.id.rpp_transfer_amount)
            // toLong throws NumberFormatException on empty or non-numeric text; for example,
            // "1500" becomes 1500.
            val amount = target.text.toString().toLong()
            val model = rppUpDownInput.model

            // リクエストを投げる
            val entry = model!!.entry
            // rppUpDownInput.model must be non-null here. The limit object carries the entry's
            // chargeMaximum and maximum into the request.
            val chargeLimit = ChargeLimit()
            chargeLimit.setChargeMaximum(entry.chargeMaximum)
            chargeLimit.setMaximum(entry.maximum)

            // The callback holds the screen only weakly, so a pending request does not keep the
            // activity alive.
            val weak = WeakReference(rppUpDownInput)
            val edc = RppUpDownViewModel.UpDownCallback(weak, entry, amount, direction)
            // MoveRequestCallback wraps the up/down callback together with the same cookie passed
            // to move().
            val edgc = MoveRequestCallback(
                rppUpDownInput,
                edc,
                cookie
            )
            val cardNo = entry.cardNo
            val edyNo = entry.edyNo
            // The same cookie goes to both the callback and the request.
            // move() takes the card number first and the IDm (cardNo) second, as its other callers
            // pass them
            EdyOnlineRequests.move(
                rppUpDownInput,
                edgc,
                edyNo,
                cardNo,
                direction,
                amount,
                entry.title,
                cookie,
                entry.balance,
                entry.count,
                chargeLimit
            )
        } else {
            // エラー
            val appError = data!!.toAppError(rppUpDownInput)
            // In this branch, the progress dialog is dismissed right away for every cause except
            // ValidationException.
            val cause = appError.cause

            // A mismatch dialog appears only after an earlier ValidationException set idMismatch;
            // otherwise nothing is shown.
            if (cause is InvalidRequestException) {
                ProgressDialogFragment.dismissIfShowing(rppUpDownInput)

                // Dismissing this dialog goes through TopPageDismissListener.
                if (true == viewModel.idMismatch.value) {
                    val ps = DialogParams()
                    ps.title = rppUpDownInput.getString(R.string.CS_0404_001_TITLE)
                    ps.message = rppUpDownInput.getString(R.string.CS_0200_002_MESSAGE)
                    ps.dismissListener = TopPageDismissListener()
                    StandardAlertDialogFragment.showDialog(rppUpDownInput, ps)
                }
            } else if (cause is AppAuthErrorInfo.ValidationException) {
                // ユーザーが一致しない場合
                viewModel.idMismatch.value = true
                // Sets idMismatch, then logs out; UpDownErrorHandler then closes the progress
                // dialog and shows this error.
                val auth = viewModel.userAuthorizationViewModel
                auth.logout(UpDownErrorHandler(rppUpDownInput, appError))
            } else {
                ProgressDialogFragment.dismissIfShowing(rppUpDownInput)
                val ps = ErrorDialogFactory.create(rppUpDownInput, appError)
                // Only retryable errors get CancelInputListener, which reports the dismissal back
                // to the view model; other errors get no dismiss listener here.
                if (ErrorChecker.isRetryable(appError)) {
                    ps.dismissListener = CancelInputListener(rppUpDownInput)
                }
                StandardAlertDialogFragment.showDialog(rppUpDownInput, ps)
            }
        }
    }
}
