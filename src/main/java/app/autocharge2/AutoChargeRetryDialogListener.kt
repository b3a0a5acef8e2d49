/*
 * Retry button callback that reopens the auto-charge dialog and then reruns the charge-method
 * check with auto-charge included.
 */
package app.autocharge2

import android.content.DialogInterface
import app.autocharge.AutoChargeFlow
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting

class AutoChargeRetryDialogListener(
    @Transient val autoChargeSetting: AutoChargeSetting
) : SerializableDialogButtonListener<AutoChargeSetting>, Serializable {
    override fun onButtonClick(activity: AutoChargeSetting, dialog: DialogInterface) {
        AutoChargeFlow.showAutoChargeDialog(activity, null)

        // A new controller reads the operation context from the screen's view model, so the retry
        // reuses whatever context is still stored there; true selects REGISTER_MY_PAGE_IF_NEEDED.
        SelectChargeSettingController(activity.autoChargeViewModel).checkChargeMethod(activity, true)
    }
}
