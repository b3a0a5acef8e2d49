/*
 * Dialog button callback that starts a login through the authorization view model of the
 * AutoChargeSetting screen it receives; it keeps no state of its own.
 */
package app.autocharge2

import android.content.DialogInterface
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting

class AutoChargeLoginDialogListener : SerializableDialogButtonListener<AutoChargeSetting>, Serializable {
    override fun onButtonClick(activity: AutoChargeSetting, dialog: DialogInterface) {
        activity.autoChargeViewModel.userAuthorizationViewModel.login()
    }
}
