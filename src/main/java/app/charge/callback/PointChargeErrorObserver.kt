/*
 * On every emission it observes, hides the progress dialog, builds an error dialog for the web
 * view from the AppError given at construction, and shows it with ChargeCancelDialogListener as
 * the dismiss action. The emitted value itself is never read.
 */
package app.charge.callback

import app.dialog.StandardAlertDialogFragment
import app.error.AppError
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.charge.PointChargeCustomWebView
import jp.belvevio.edyapp.android.view.charge.PointChargeViewModel

class PointChargeErrorObserver(
    private val viewModel: PointChargeViewModel,
    private val view: PointChargeCustomWebView,
    private val error: AppError
) : (DataWithError<*>) -> Unit {

    override fun invoke(it: DataWithError<*>) {
        viewModel.progressDialogState.postValue(false)
        val dialog = ErrorDialogFactory.create(view, error)
        dialog.dismissAction = ChargeCancelDialogListener(viewModel)
        StandardAlertDialogFragment.showDialog(view, dialog)
    }
}
