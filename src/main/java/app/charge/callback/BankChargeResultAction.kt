/*
 * Function object run with a DataWithError. It hides the charge progress dialog, then shows an
 * error dialog built from the AppError given at construction.
 */
package app.charge.callback

import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.error.AppError
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.charge.BankCharge

class BankChargeResultAction(val bankCharge: BankCharge, val result: AppError) : (DataWithError<*>) -> Unit {
    /**
     * The data argument is never read, so the dialog content depends only on the constructor's
     * result.
     */
    override fun invoke(data: DataWithError<*>) {
        ProgressDialogFragment.hideChargeProgressDialog(bankCharge)
        val errDf = ErrorDialogFactory.createErrorDialog(bankCharge, result).apply {
            // Closing this dialog runs BankChargeAuthListener, which shows the support dialog and
            // calls login again.
            closeListener = BankChargeAuthListener()
        }
        StandardAlertDialogFragment.showDialog(bankCharge, errDf)
    }
}
