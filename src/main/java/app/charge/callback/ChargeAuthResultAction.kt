/*
 * Runs when an auth step finishes with a DataWithError. It turns off the view model's progress
 * state and then shows the error dialog for the stored AppError on the given activity.
 */
package app.charge.callback

import app.dialog.StandardAlertDialogFragment
import base.BaseActivity
import app.error.AppError
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.charge.ChargeAuthViewModel as AuthTypeSelectViewModel

/**
 * The view model type is the ChargeAuthViewModel imported under the alias AuthTypeSelectViewModel,
 * not the class of the same name in this package.
 */
class ChargeAuthResultAction(
    private val chargeViewModel: AuthTypeSelectViewModel,
    private val activity: BaseActivity,
    private val result: AppError
) : (DataWithError<*>) -> Unit {
    override fun invoke(data: DataWithError<*>) {
        // プログレス表示を解除する
        chargeViewModel.progressDialogState.setValue(false)

        val errDf = ErrorDialogFactory.createErrorDialog(activity, result).apply {
            // Closing the dialog runs ViewModelDialogListener with the same view model and 0 as
            // its second argument. The data passed to invoke is not read.
            closeListener = ViewModelDialogListener(chargeViewModel, 0)
        }
        StandardAlertDialogFragment.showDialog(activity, errDf)
    }
}
