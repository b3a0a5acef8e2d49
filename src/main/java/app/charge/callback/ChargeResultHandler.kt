/*
 * Handles the result of an ID read before a bank charge by requesting eKYC authentication for the
 * selected bank account. On success it passes the current sign-in token and the header's bank
 * account ID and label, with the activity's EkycAuthCallback. On failure it closes the progress
 * dialog and the charge and then shows an error dialog.
 */
package app.charge.callback

import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.edy.request.RcashEkycRequests
import app.cancel.ErrorChecker
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.view.charge.BankCharge

class ChargeResultHandler(private val charge: BankCharge, private val viewModel: ChargeViewModel) :
    (RawDataWithError<String?>) -> Unit {
    override fun invoke(rawData: RawDataWithError<String?>) {
        (rawData.data as String?)?.let { idm ->
            val loginToken = viewModel.userAuthViewModel.currentIdToken().toString()
            val record = charge.transferHistory.record
            val chargeMethodInfo = record.header
            RcashEkycRequests.getRcashEkycAuth(
                charge, charge.EkycAuthCallback(charge), chargeMethodInfo.bankAccountId,
                chargeMethodInfo.label, loginToken, false
            )
        } ?: run {
            val error = rawData.toAppError(charge)
            ProgressDialogFragment.dismissIfShowing(charge)
            charge.closeCharge()
            val errorParam = ErrorDialogFactory.create(charge, error)
            // Only dismissable errors return to the top page when the dialog closes; others just
            // close.
            if (ErrorChecker.isDismissable(error))
                errorParam.dismissListener = BankChargeTopPageListener(charge)
            StandardAlertDialogFragment.showDialog(charge, errorParam)
        }
    }
}
