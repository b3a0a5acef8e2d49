/*
 * Dialog click listener that logs the user out through the top page's userAuthorizationViewModel,
 * passing null. The activity must be a TopPage, or the cast throws.
 */
package app.click.topmenu

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.TypedDialogClickListener
import jp.belvevio.edyapp.android.view.top.TopPage

class ClearAuthDialogListenerB : TypedDialogClickListener<FragmentActivity> {
    override fun onAction(activity: FragmentActivity, dialog: DialogInterface) {
        val topPage = activity as TopPage
        topPage.viewModel.userAuthorizationViewModel.logout(null)
    }
}
