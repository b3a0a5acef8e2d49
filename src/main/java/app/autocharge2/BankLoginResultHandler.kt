/*
 * Handles a bank login result made for auto-charge setup, acting only while the view model's state
 * is BANK_AUTO_CHARGE_SETTING_LOGIN. On success it marks the top page for restart, fills the
 * EdyLinkFlow operation context with the current ID token and the returned cookie, and runs that
 * flow on the cancel screen. On failure it dismisses the progress dialog and shows the error.
 * Either way the state is then reset to NONE.
 */
package app.autocharge2

import app.auth.request.InvalidRequestException
import app.charge.ErrorNavigator
import app.dialog.ProgressDialogFragment
import java.util.Objects
import jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel
import jp.belvevio.edyapp.android.view.top.TopPage
import livedata.AsyncResult

internal class BankLoginResultHandler(
    val owner: AutoChargeViewModel,
    val cancelScreen: SelectAutoChargeSettingCancel
) : (AsyncResult<*>) -> Unit {

    override fun invoke(it: AsyncResult<*>) {
        when (owner.operationState.value) {
            AutoChargeViewModel.AuthOperation.BANK_AUTO_CHARGE_SETTING_LOGIN -> {
                // An absent ID token becomes an empty string.
                val idToken: String = if (owner.userAuthorizationViewModel.currentIdToken() != null) owner.userAuthorizationViewModel.currentIdToken().toString() else ""
                val operation = AutoChargeViewModel.AutoChargeOperations.EdyLinkFlow(owner)
                // Any non-null result counts as success; only its second element, the cookie
                // string, is used.
                val bankLinkResult = it.data as Pair<*, String>?

                if (bankLinkResult != null) {
                    TopPage.markRestartNeeded()
                    val raCookie : String = bankLinkResult.second
                    operation.getOperationContext()?.idToken = idToken
                    operation.getOperationContext()?.raCookie = raCookie
                    operation.execute(cancelScreen, false)
                } else {
                    ProgressDialogFragment.dismissIfShowing(cancelScreen)
                    val appError = it.toAppError(cancelScreen)
                    // Errors caused by InvalidRequestException are dropped without showing
                    // anything.
                    if (appError.cause !is InvalidRequestException) {
                        ErrorNavigator.showError(cancelScreen, appError, null, true)
                    }
                }

                Objects.toString(owner.operationState.value)
                owner.operationState.value = AutoChargeViewModel.AuthOperation.NONE
            }
            else -> {
            }
        }
    }
}
