/*
 * Runs after logout in the user-mismatch case.
 */
package app.rpp

import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.errordialog.ErrorDialogFactory
import app.error.AppError
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput

class UpDownErrorHandler(
    private val rppUpDownInput: RppUpDownInput, private val error: AppError
) : (DataWithError<ResultDataWhenSuccess?>) -> Unit {
    /**
     * The incoming data is ignored: the dialog always shows the AppError captured when the handler
     * was created.
     */
    override fun invoke(data: DataWithError<ResultDataWhenSuccess?>) {
        // The progress dialog stays up during logout and is dismissed only here.
        ProgressDialogFragment.dismissIfShowing(rppUpDownInput)
        val ps = ErrorDialogFactory.create(rppUpDownInput, error)
        ps.dismissListener = InputDismissListener()
        StandardAlertDialogFragment.showDialog(rppUpDownInput, ps)
    }
}
