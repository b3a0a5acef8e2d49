package app.autocharge3

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.TypedDialogClickListener
import jp.belvevio.edyapp.android.common.activity.InternalBrowser

/**
 * The "another card / leave" button of the auto-charge sign-in error dialogs on InternalBrowser:
 * leaves the sign-in (logs out, nothing follows), so the user can start over. kind tells the
 * dialog it came from (1: the auto-charge setting operations).
 */
class RetryAction(val kind: Int) : TypedDialogClickListener<FragmentActivity> {
    override fun onAction(activity: FragmentActivity, dialog: DialogInterface) {
        val browser = activity as InternalBrowser
        browser.viewModel.userAuthorizationViewModel.logout(null)
    }
}
