/*
 * Runs when the logout started by ChargeAuthResultHandler reports back. It ignores the logout's
 * own result, dismisses any progress dialog and shows the error captured at construction. The
 * dialog is built by ErrorDialogFactory, and ConfirmRetryListener runs when it is dismissed.
 */
package app.charge.listeners

import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.error.AppError
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirm

class ChargeRetryCallback(
    private val confirmScreen: ChargeConfigInfoConfirm,
    private val error: AppError,
) : (DataWithError<*>) -> Unit {
    override fun invoke(it: DataWithError<*>) {
        // The confirmation screen serves as the host for the dismissal, the factory and the
        // dialog.
        val customDialogListener = confirmScreen
        ProgressDialogFragment.dismissIfShowing(customDialogListener)
        val dialogParams = ErrorDialogFactory.create(customDialogListener, error)
        dialogParams.dismissListener = ConfirmRetryListener()
        StandardAlertDialogFragment.showDialog(customDialogListener, dialogParams)
    }
}
