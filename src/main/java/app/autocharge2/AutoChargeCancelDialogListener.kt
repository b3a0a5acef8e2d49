/*
 * Dialog click callback that logs the user out through the AutoChargeSetting screen's
 * authorization view model, with no completion callback.
 */
package app.autocharge2

import android.content.DialogInterface
import app.dialog2.TypedDialogClickListener
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting

class AutoChargeCancelDialogListener : TypedDialogClickListener<AutoChargeSetting> {
    override fun onAction(activity: AutoChargeSetting, dialog: DialogInterface) {
        activity.autoChargeViewModel.userAuthorizationViewModel.logout(null)
    }
}
