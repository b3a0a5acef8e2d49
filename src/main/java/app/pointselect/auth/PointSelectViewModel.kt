/*
 * Holds the point-select operation context in saved state and runs the my page check flow for it.
 * runOperation shows a blocking progress dialog and starts CheckFlow with the context's Edy
 * number, IDm and ID token, either check-only or register-if-needed. On success it opens a dialog
 * that moves to the point issuer with the stored tokens and cookie. Registration or link
 * completion shows a toast. My page communication errors show a retry dialog wired to the confirm
 * and cancel listeners, and other errors show a plain error dialog.
 */
package app.pointselect.auth

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import app.auth3.UserAuthorizationViewModel
import app.charge.ErrorHandler
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.mypage.flow.CheckFlow
import app.mypage.flow.CheckFlow.CheckOption
import app.mypage.flow.CheckFlow.CheckPurpose
import app.mypage.flow.CheckFlow.CheckResult
import app.mypage.flow.MyPageNotLinkedError as MyPageCommunicationError
import app.point.issuer.PointIssuerFragment
import errordialog.ErrorDialogs
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.view.point.PointSelect
import java.io.Serializable
import params.ConfirmDialogParams
import params.DialogParams

/**
 * PointSelect
 */
class PointSelectViewModel(application: Application, state: SavedStateHandle) :
  AndroidViewModel(application) {

  /**
   * Must be assigned before the auth handler or cancel listener reads it; a lateinit read before
   * assignment throws.
   */
  lateinit var userAuthorizationViewModel: UserAuthorizationViewModel

  /**
   * Stored in SavedStateHandle under OPERATION_CONTEXT so it survives process recreation; it
   * starts null, and runOperation requires it to be set.
   */
  @JvmField
  val operationContext = state.getLiveData<OperationContext?>("OPERATION_CONTEXT", null)

  fun runOperation(select: PointSelect, registerIfNeeded: Boolean) {
    // Show progress indicator
    ProgressDialogFragment.show(select, ConfirmDialogParams().apply {
      ErrorHandler.setBlockingProgress(this, select)
    })

    // Run
    select.viewModel.operationContext.value!!.run {
      // The auth handler passes false after fresh authorization, and the confirm listener passes
      // true on retry.
      val option = if (registerIfNeeded) {
        CheckOption.REGISTER_MY_PAGE_IF_NEEDED
      } else {
        CheckOption.CHECK_ONLY
      }
      CheckFlow.startWithDefaultOption(
          select, edyNo, idm, idToken,
          CheckPurpose.POINT_SELECT, option
      ) { result ->
        if (result.data != null) {
          when (result.data) {
            CheckResult.SUCCESS -> {
              ProgressDialogFragment.dismissIfShowing(select)
              DialogParams().apply {
                message = select.getString(R.string.PS_pointSelectMember)
                positiveButtonText = select.getString(R.string.PS_pointSelectGoToIssuer)
                positiveButtonListener = PointIssuerFragment.PointSwitchConfirmListener(
                        edyNo, idm, idToken, exchangeToken, raCookie)
                negativeButtonText = select.getString(R.string.Common_commonBtnCancel)
                StandardAlertDialogFragment.showReplacing(select, this)
              }
            }
            // Mutates the stored context object in place; this branch neither dismisses progress
            // nor shows a dialog.
            CheckResult.RSP_ID_MATCHED ->
              isRspIdMatched = true
            CheckResult.MYPAGE_REGISTRATION_COMPLETE -> { // Continue
              Toast.makeText(
                select, select.getString(R.string.Common_rakutenMyPageAutoRegistrationSuccess),
                Toast.LENGTH_LONG
              ).show()
            }
            CheckResult.REO_LINK_COMPLETE -> { // Continue
              Toast.makeText(
                select, select.getString(R.string.Common_rakutenMyPageLinkSuccess),
                Toast.LENGTH_LONG
              ).show()
            }
            else -> { // Not matched, do nothing
            }
          }
        } else {
          // Dismiss progress indicator
          ProgressDialogFragment.dismissIfShowing(select)
          // Show error
          var appError = result.error(select)
          // Dismiss progress indicator
          ProgressDialogFragment.dismissIfShowing(select)
          // Show error
          val listener = PointSelectConfirmListener()
          val cancel = PointSelectCancelListener()
          // These errors get a retry dialog whose confirm reruns with registration enabled and
          // whose cancel logs the user out.
          if (appError is MyPageCommunicationError) {
            //communication errors on the my page service - show confirmation dialog
            ErrorDialogs.showRetryableError(select, appError, cancel, listener, null, true
            )
          } else {
            //all other communciation errors or err codes from the server - show error dialog
            ErrorDialogs.showErrorWithFallback(select, appError, null, true)
          }
        }
      }
    }
  }

  /**
   * Serializable so it can live in SavedStateHandle. edyNo and idm are fixed at creation, while
   * the token fields are filled in after authorization.
   */
  data class OperationContext(
    val edyNo: String = "",
    val idm: String = "",
    var idToken: String = "",
    var exchangeToken: String = "",
    var raCookie: String = "",
    var isRspIdMatched: Boolean = false
  ) : Serializable
}
