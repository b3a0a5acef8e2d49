/*
 * Dialog button handler whose constructor kind picks the screen it serves. Kind 0 retries the
 * migration check on MobileMigrationEdyTypeSelect, and any other value starts a login on TopPage.
 * The host activity must match the chosen branch, otherwise the cast throws ClassCastException.
 */
package app.melmebex

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.charge.ErrorHandler
import app.click.topmenu.TopPageViewModel
import app.dialog.ProgressDialogFragment
import app.dialog2.SerializableDialogButtonListener
import params.ConfirmDialogParams
import java.io.Serializable
import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyTypeSelect
import jp.belvevio.edyapp.android.view.top.TopPage

class MigrationDialogListener(private val kind: Int) : SerializableDialogButtonListener<FragmentActivity>, Serializable {
  override fun onButtonClick(activity: FragmentActivity, di: DialogInterface) {
    when (kind) {
      0 -> {
        val photoActivity = activity as MobileMigrationEdyTypeSelect
        val spec = ConfirmDialogParams()
        // The progress dialog is blocking and non-cancelable, so the user waits for CheckFlow's
        // outcome. Passing true below makes CheckFlow use REGISTER_MY_PAGE_IF_NEEDED instead of
        // CHECK_ONLY.
        ErrorHandler.setBlockingProgress(spec, photoActivity)
        spec.cancelable = false
        ProgressDialogFragment.show(photoActivity, spec)
        val viewModel = photoActivity.viewModel
        viewModel.MigrationActions().checkAndRegister(photoActivity, true)
      }
      else -> {
        val photoActivity = activity as TopPage
        val viewModel = photoActivity.viewModel
        // TopPage branch: it asks the TopPage view model for the auto-charge-setting login with
        // isRaCookie set.
        viewModel.startUserAuthorization(
          photoActivity,
          TopPageViewModel.UserAuthOperation.RAKUTEN_CREDIT_CARD_AUTO_CHARGE_SETTING_LOGIN,
          isRaCookie = true
        )
      }
    }
  }
}
