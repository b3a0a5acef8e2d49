/*
 * Confirm button handler that restarts the credential request through requestCredentials, which
 * resets the operation context and opens a new login session; the host must be
 * MobileMigrationEdyTypeSelect or the cast throws.
 */
package app.melmebex

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyTypeSelect

class ConfirmDialogListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
  override fun onButtonClick(activity: FragmentActivity, di: DialogInterface) {
    val photoActivity = activity as MobileMigrationEdyTypeSelect
    val viewModel = photoActivity.viewModel
    viewModel.MigrationActions().requestCredentials(photoActivity)
  }
}
