/*
 * Button callback that opens the point selection screen for the card in the controller's current
 * operation context; when no context is stored, nothing opens.
 */
package app.autocharge2

import android.content.DialogInterface
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting
import jp.belvevio.edyapp.android.view.point.PointSelect
import point.model.PointListHolder

class SettingPointSelectDialogListener(
    val controller: SelectChargeSettingController
) : SerializableDialogButtonListener<AutoChargeSetting>, Serializable {

    override fun onButtonClick(activity: AutoChargeSetting, dialog: DialogInterface) {
        controller.operationContext?.apply {
            val pointListInfo = PointListHolder.PointListInfo()
            // The Edy number goes into code and the IDm goes into label.
            pointListInfo.code = issuedParam.edyNo
            pointListInfo.label = issuedParam.idm
            PointSelect.launch(activity, pointListInfo)
        }
    }
}
