/*
 * Treats the hosting activity as SelectAutoChargeSettingCancel and logs the user out through its
 * authorization view model, passing null, when the dialog action fires.
 */
package app.autocharge2

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.TypedDialogClickListener
import jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel

class AuthCancelDialogListener : TypedDialogClickListener<FragmentActivity> {
    override fun onAction(activity: FragmentActivity, dialog: DialogInterface) {
        val host = activity as SelectAutoChargeSettingCancel
        host.viewModel.userAuthorizationViewModel.logout(null)
    }
}
