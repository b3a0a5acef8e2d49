/*
 * Dialog click handler that logs the user out through the setting activity's view model, passing
 * null to logout.
 */
package app.autocharge2

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.TypedDialogClickListener
import jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel

/**
 * 認可動作キャンセル
 */
internal class AuthCancelListener : TypedDialogClickListener<FragmentActivity> {
    override fun onAction(fragmentActivity: FragmentActivity, dialog: DialogInterface) {
        // The host activity must be a SelectAutoChargeSettingCancel, or the cast throws
        // ClassCastException.
        val activity = fragmentActivity as SelectAutoChargeSettingCancel
        activity.viewModel.userAuthorizationViewModel.logout(null)
    }
}
