/*
 * Cancel button handler for the migration screen; it casts the host to
 * MobileMigrationEdyTypeSelect, which throws for any other activity, and then logs out through its
 * view model.
 */
package app.melmebex

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.TypedDialogClickListener
import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyTypeSelect

class CancelDialogListener : TypedDialogClickListener<FragmentActivity> {
  public override fun onAction(activity: FragmentActivity, di: DialogInterface) {
    val photoActivity = activity as MobileMigrationEdyTypeSelect
    val viewModel = photoActivity.viewModel
    viewModel.userAuthorizationViewModel.logout(null)
  }
}
