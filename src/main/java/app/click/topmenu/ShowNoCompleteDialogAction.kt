/*
 * Shows the eKYC not-completed dialog, handing it the top page by weak reference, the grace
 * deadline and a result callback that wraps the charge flow callback together with the grace flag.
 */
package app.click.topmenu

import android.os.Bundle
import app.charge.dialog.EkycNoCmpDialogFragment
import app.click.topmenu.TopPageViewModel.ChargeFlowCallback
import java.lang.ref.WeakReference
import jp.belvevio.edyapp.android.view.top.TopPage
import app.dialog.ProgressDialogFragment

class ShowNoCompleteDialogAction(
    private val topPage: TopPage,
    private val graceDeadline: String?,
    private val callback: ChargeFlowCallback,
    private val hasGraceDeadline: Boolean
) : () -> Unit {
    override fun invoke() {
        val resultCallback = ResultCallbackHolder(callback, hasGraceDeadline)
        // The dialog's verify option is enabled only when a deadline exists; AuthResultHandler
        // derives hasGraceDeadline from the same test, so the two always agree.
        val enable = graceDeadline != null
        val dialog = EkycNoCmpDialogFragment()
        dialog.activity = WeakReference(topPage)
        dialog.idVerifyModel = graceDeadline
        dialog.flowCallback = resultCallback
        dialog.idVerifyEnabled = enable
        dialog.arguments = Bundle()

        ProgressDialogFragment.dismissIfShowing(topPage)
        dialog.show(topPage.supportFragmentManager, "EKYC_NO_CMP_DIALOG_FRAGMENT_TAG")
    }
}
