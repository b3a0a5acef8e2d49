/*
 * Function object run with a DataWithError on the member-ID charge screen. It hides the charge
 * progress dialog, then shows the dialog for the AppError captured at construction.
 * ChargeExecutionResultHandler passes it to logout after an ID mismatch.
 */
package app.charge.callback

import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.error.AppError
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.charge.RakutenIdCharge

/**
 * 認証処理後にエラーダイアログを表示する
 */
class RakutenIdAuthResultAction(private val charge: RakutenIdCharge, val result: AppError) : (DataWithError<*>) -> Unit {
    /**
     * The data argument is not read.
     */
    override fun invoke(data: DataWithError<*>) {
        ProgressDialogFragment.hideChargeProgressDialog(charge)
        val errDf = ErrorDialogFactory.createErrorDialog(charge, result).apply {
            // Closing the dialog runs ChargeDialogCloseListener.
            closeListener = ChargeDialogCloseListener()
        }
        StandardAlertDialogFragment.showDialog(charge, errDf)
    }
}
