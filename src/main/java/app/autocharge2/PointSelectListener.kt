/*
 * Opens point selection from an error dialog, using the Edy number and IDm saved in the Rakuten
 * flow's operation context.
 */
package app.autocharge2

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import point.model.PointListHolder
import jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel
import jp.belvevio.edyapp.android.view.point.PointSelect
import java.io.Serializable

/**
 * ポイント選択画面へ遷移
 */
internal class PointSelectListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(fragmentActivity: FragmentActivity, dialog: DialogInterface) {
        val activity = fragmentActivity as SelectAutoChargeSettingCancel
        val flow = AutoChargeViewModel.AutoChargeOperations.RakutenChargeFlow(activity.viewModel)
        // With no saved Rakuten context nothing is launched, and getOperationContext records the
        // unexpected-context error; the next line reads the same slot again.
        if (flow.getOperationContext() != null) {
            val context = flow.getOperationContext()!!
            val edyNo: String = context.issuedParameter.edyNo
            val idm: String = context.issuedParameter.idm
            // The point list input carries edyNo as code and idm as label.
            PointSelect.launch(
                activity,
                PointListHolder.PointListInfo().also { info ->
                    info.code = edyNo
                    info.label = idm
                }
            )
        }
    }
}
