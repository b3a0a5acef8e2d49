/*
 * Shows the generic eKYC error dialog that AuthResultHandler uses for a missing or unknown status
 * or an unexpected device flag. It reuses the position-seven status filler but wires the button to
 * CancelTopClickListener, which, like ReturnToTopClickListener, starts the charge setting check.
 */
package app.click.topmenu

import params.DialogParams
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.DialogButtonClickAdapter
import app.ekyc.EkycDialogs
import jp.belvevio.edyapp.android.view.top.TopPage

class ShowErrorDialogAction(
    private val topPage: TopPage
) : () -> Unit {
    override fun invoke() {
        val params = DialogParams()
        EkycDialogs.fillStatusSeven(
            params,
            topPage,
            DialogButtonClickAdapter(CancelTopClickListener())
        )
        ProgressDialogFragment.dismissIfShowing(topPage)
        StandardAlertDialogFragment.showReplacing(topPage, params)
    }
}
