/*
 * Shows a stored error as a dialog whose dismissal restarts authentication, after first turning
 * off the charge's progress indicator.
 */
package app.charge.callback

import app.error.AppError
import app.dialog.StandardAlertDialogFragment
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeCustomWebView
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel

class ChargeErrorDialogHandler(
    private val charge: EdyToCashChargeViewModel,
    private val webView: EdyToCashChargeCustomWebView,
    private val error: AppError
) : (DataWithError<*>) -> Unit {
    /**
     * The incoming data is ignored; the dialog always shows the error given at construction.
     */
    override fun invoke(data: DataWithError<*>) {
        // postValue lets the progress state be cleared from any thread; observers receive it on
        // the main thread.
        charge.progressDialogState.postValue(false)
        val params = ErrorDialogFactory.create(webView, error).also {
            // Dismissing the dialog runs authentication again through case 0 of
            // DialogDismissActionListener.
            it.dismissListener = DialogDismissActionListener(0)
        }
        StandardAlertDialogFragment.showDialog(webView, params)
    }
}
