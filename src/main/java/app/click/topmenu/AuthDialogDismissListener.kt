/*
 * Handles a dialog action by logging the user out through the top page's view model; the host
 * activity must be a TopPage or the cast throws.
 */
package app.click.topmenu

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.TypedDialogClickListener
import jp.belvevio.edyapp.android.view.top.TopPage

class AuthDialogDismissListener : TypedDialogClickListener<FragmentActivity> {
    override fun onAction(activity: FragmentActivity, di: DialogInterface) {
        val topPage = activity as TopPage
        val viewModel = topPage.viewModel
        viewModel.userAuthorizationViewModel.logout(null)
    }
}
