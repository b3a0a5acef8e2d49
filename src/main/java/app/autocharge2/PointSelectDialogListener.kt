/*
 * When the dialog button is clicked, reads the Edy link flow's operation context. If a context is
 * present, it opens PointSelect with a point entry whose code is the Edy number and whose label is
 * the IDm. With no context, the click does nothing.
 */
package app.autocharge2

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel
import jp.belvevio.edyapp.android.view.point.PointSelect
import point.model.PointListHolder

class PointSelectDialogListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        val host = activity as SelectAutoChargeSettingCancel

        val flow = AutoChargeViewModel.AutoChargeOperations.EdyLinkFlow(host.viewModel)
        if (flow.getOperationContext() != null) {
            val opCtx = flow.getOperationContext()!!
            val pointInfo = PointListHolder.PointListInfo().apply {
                code = opCtx.issuedParameter.edyNo
                label = opCtx.issuedParameter.idm
            }
            PointSelect.launch(host, pointInfo)
        }
    }
}
