/*
 * Button callback that opens the charge-method selection screen for the card record and
 * charge-method result captured at construction, by way of
 * SelectChargeSettingController.startChargeMethod.
 */
package app.autocharge2

import android.content.DialogInterface
import app.dialog2.SerializableDialogButtonListener
import app.model2.BaseRecord
import java.io.Serializable
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting

class ChargeMethodDialogListener(
    val controller: SelectChargeSettingController,
    val issuedParam: BaseRecord,
    val getChargeMethodResultBean: ChargeGetChargeMethodResultBean
) : SerializableDialogButtonListener<AutoChargeSetting>, Serializable {

    override fun onButtonClick(activity: AutoChargeSetting, dialog: DialogInterface) {
        // This is the companion function, so no controller instance or stored operation context is
        // needed here.
        SelectChargeSettingController.startChargeMethod(issuedParam, getChargeMethodResultBean, activity)
    }
}
