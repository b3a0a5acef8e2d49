/*
 * Button listener that clears the shared finish flag, shows a blocking progress dialog and starts
 * login again with true as the second argument.
 */
package app.rpp

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.charge.ErrorHandler
import app.dialog.ProgressDialogFragment
import params.ConfirmDialogParams
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.rpp.RppLoginHelper
import jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity
import kotlin.jvm.internal.Ref
import java.io.Serializable

class UnlinkConfirmListener(
    private val operationFinish: Ref.BooleanRef
) : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(fragment: FragmentActivity, dialog: DialogInterface) {
        val activity = fragment as RppTransparentActivity

        // With the flag cleared, a later cancel through FinishIfOperationListener no longer
        // finishes the activity.
        operationFinish.element = false

        val ps = ConfirmDialogParams()
        ErrorHandler.setBlockingProgress(ps, activity)
        // The progress dialog can't be cancelled, so it stays up until the login flow dismisses
        // it.
        ps.cancelable = false
        ProgressDialogFragment.show(activity, ps)

        // 再ログイン
        val viewModel = activity.viewModel
        val helper = RppLoginHelper(viewModel)
        helper.login(activity, true)
    }
}
