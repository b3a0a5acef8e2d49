package app.autocharge2

import app.auth.request.InvalidRequestException
import app.charge.ErrorNavigator
import app.dialog.ProgressDialogFragment
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting
import jp.belvevio.edyapp.android.view.top.TopPage
import r10.one.auth.Token
import java.lang.ref.WeakReference

/**
 * The sign-in that AutoChargeFlow.AutoChargeSetupCallback starts before the charge method is
 * chosen again: on success the stored operation context gets the ID token and RA cookie and the
 * membership check runs (SelectChargeSettingController); a failure closes the progress dialog
 * and shows the error, unless the user left the sign-in.
 */
class TokenStateObserver(
    val viewModel: OperationViewModel,
    activity: AutoChargeSetting
) : (DataWithError<Token?>) -> Unit {

    private val activityRef = WeakReference(activity)

    override fun invoke(result: DataWithError<Token?>) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) return
        // A token that is not of this screen's operation (none stored) is left alone.
        if (viewModel.operationContext.value !is SelectChargeSettingController.SelectChargeSettingOperationContext) return
        val controller = SelectChargeSettingController(viewModel)
        if (result.data != null) {
            TopPage.markRestartNeeded()
            val authViewModel = viewModel.userAuthorizationViewModel
            controller.operationContext?.let {
                it.idToken = authViewModel.currentIdToken()?.a.orEmpty()
                it.raCookie = authViewModel.raCookieData.value?.data.orEmpty()
            }
            controller.checkChargeMethod(activity, false)
        } else {
            ProgressDialogFragment.dismissIfShowing(activity)
            val error = result.toAppError(activity)
            if (error.cause !is InvalidRequestException) {
                ErrorNavigator.showError(activity, error, null, true)
            }
        }
    }
}
