/*
 * Dialog button handler selected by kind. Kind 0 unlinks the card's online registration from the
 * migration screen and closes the screen on success, and any other value opens point selection on
 * TopPage. The host must match the branch or the cast throws.
 */
package app.melmebex

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.charge.ErrorHandler
import app.charge.ErrorNavigator
import app.click.topmenu.TopPageViewModel
import app.dialog.ProgressDialogFragment
import app.dialog2.SerializableDialogButtonListener
import app.edy.request.EdyOnlineRequests
import params.ConfirmDialogParams
import app.util2.ToastHelper
import java.io.Serializable
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.gateway.ResultCallback
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineUnlinkRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineUnlinkResultBean
import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyTypeSelect
import jp.belvevio.edyapp.android.view.top.TopPage

class RetryDialogListener(private val kind: Int) : SerializableDialogButtonListener<FragmentActivity>, Serializable {
  override fun onButtonClick(activity: FragmentActivity, di: DialogInterface) {
    when (kind) {
      0 -> {
          val photoActivity = activity as MobileMigrationEdyTypeSelect
          val vm=photoActivity.viewModel
            val migrationActions = vm.MigrationActions()
            // Both reads need the operation context that requestCredentials sets, and a null value
            // throws here.
            val edyNo = vm.operationContext.value!!.edyNo
            val idm = vm.operationContext.value!!.idm
            val spec = ConfirmDialogParams()
            ErrorHandler.setBlockingProgress(spec, photoActivity)
            spec.cancelable=false
            // The progress is non-cancelable so the user waits for the unlink reply, and the
            // callback dismisses it in both outcomes.
            ProgressDialogFragment.show(photoActivity, spec)
            // Unlink the Edy online registration for this Edy number and IDm
            val callback: ResultCallback<EdyOnlineUnlinkRequestBean, EdyOnlineUnlinkResultBean> = ResultCallback({ context, bean, result: RawDataWithError<EdyOnlineUnlinkResultBean> ->
              ProgressDialogFragment.dismissIfShowing(photoActivity)
              // Non-null data means the unlink succeeded, so the code shows a toast and finishes
              // the screen. Null means failure, which is turned into an AppError and shown with
              // the default error handling.
              val resultBean = result.data as EdyOnlineUnlinkResultBean?
              if (resultBean != null) {
                  ToastHelper.showToast(photoActivity, photoActivity.getString(R.string.mp_edyonline_unlink_success))
                  photoActivity.finish()
              } else {
                  val error = result.toAppError(context!!)
                  ErrorNavigator.showErrorDefault(photoActivity, error)
              }
          })

            EdyOnlineRequests.unlink(photoActivity, callback, edyNo, idm)
      }
      else -> {
          val photoActivity = activity as TopPage
          // The TopPage branch only navigates and sends no request.
          TopPageViewModel.ChargeNavigation.startPointSelect(photoActivity)
      }
    }
  }
}
