/*
 * Handles the result of user authorization for RppTransparentActivity. Non-null data is the
 * cookie: it is stored with the ID token and mediation flag in RppLoginHelper's login context,
 * then login starts. Otherwise the progress dialog closes and an error path runs.
 */
package app.rpp

import app.auth.request.InvalidRequestException
import app.charge.ErrorNavigator
import app.dialog.ProgressDialogFragment
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.view.rpp.RppLoginHelper
import jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity
import jp.belvevio.edyapp.android.view.top.TopPage

class AuthorizationResultHandler(
    private val viewModel: RppViewModel,
    private val activity: RppTransparentActivity
) : (RawDataWithError<String?>) -> Unit {
    override fun invoke(result: RawDataWithError<String?>) {
        val helper = RppLoginHelper(viewModel)
        // An unset LiveData value counts as not mediated; the flag is read once, before login.
        val mediated = viewModel.userAuthorizationViewModel.hasBeenMediated.value ?: false

        val data = result.getData()
        if (null != data) {
            // ログイン
            val context = helper.getLoginContext()
            // edyNo is queued on TopPage only when both the login context and its edyNo are
            // non-null.
            if (null != context) {
                val id = context.edyNo
                if (null != id) {
                    TopPage.setPendingEdyNo(id)
                }
            }

            val idToken = viewModel.userAuthorizationViewModel.currentIdToken().toString()
            // Each write uses ?., so with no login context these values are dropped and login
            // still runs.
            helper.getLoginContext()?.idToken = idToken
            helper.getLoginContext()?.raCookie = data
            helper.getLoginContext()?.hasNowBeenMediated = mediated

            helper.login(activity, false)
        } else {
            ProgressDialogFragment.dismissIfShowing(activity)
            val appError = result.toAppError(activity)
            // InvalidRequestException ends the activity with no error dialog; any other cause goes
            // through ErrorNavigator.
            if (appError.cause is InvalidRequestException) {
                activity.finish()
            } else {
                ErrorNavigator.showError(
                    activity,
                    appError,
                    FinishOnDismissListener(),
                    true
                )
            }
        }
    }
}
