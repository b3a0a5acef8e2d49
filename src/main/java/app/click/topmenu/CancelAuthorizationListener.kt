/*
 * Dialog button action that logs the user out through the top page's user-authorization view
 * model, passing null to logout.
 */
package app.click.topmenu

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.TypedDialogClickListener
import jp.belvevio.edyapp.android.view.top.TopPage

class CancelAuthorizationListener : TypedDialogClickListener<FragmentActivity> {
    override fun onAction(activity: FragmentActivity, dialog: DialogInterface) {
        // The cast throws ClassCastException when the hosting activity is not a TopPage.
        activity as TopPage
        activity.viewModel.userAuthorizationViewModel.logout(null)
    }
}
