/*
 * Button listener that sends the unlink request for the card in the current login context, showing
 * a blocking progress dialog while it runs.
 */
package app.rpp

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.charge.ErrorHandler
import app.dialog.ProgressDialogFragment
import params.ConfirmDialogParams
import app.dialog2.SerializableDialogButtonListener
import app.edy.request.EdyOnlineRequests
import jp.belvevio.edyapp.android.common.network.servers.gateway.ResultCallback
import jp.belvevio.edyapp.android.view.rpp.RppLoginHelper
import jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity
import kotlin.jvm.internal.Ref
import java.io.Serializable

internal class UnlinkRequestListener(
    private val operationFinish: Ref.BooleanRef
) : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(fragment: FragmentActivity, dialog: DialogInterface) {
        val activity = fragment as RppTransparentActivity
        // The flag is cleared even when no request is sent below.
        operationFinish.element = false

        // リンク解除通信
        val viewModel = activity.viewModel
        val helper = RppLoginHelper(viewModel)
        // With no login context, nothing happens: no progress dialog and no request.
        if (helper.getLoginContext() != null) {
            val context = helper.getLoginContext()!!
            val edyNo = context.edyNo
            val ps = ConfirmDialogParams()
            ErrorHandler.setBlockingProgress(ps, activity)
            ps.cancelable = false
            // The progress dialog can't be cancelled; UnlinkResultHandler dismisses it when the
            // response arrives.
            ProgressDialogFragment.show(activity, ps)

            val eda = UnlinkResultHandler(activity, helper)
            // edyNo and idm both come from the same login context checked above.
            EdyOnlineRequests.unlink(activity, ResultCallback(eda), edyNo, context.idm)
        }
    }
}
