/*
 * Handles the token result of a login made for Rakuten credit-card auto-charge setup, based on the
 * view model's operation state. In that state, a non-null token marks the top page for restart,
 * fills the RakutenChargeFlow operation context with the current ID token and the stored cookie,
 * and runs the flow. A null token dismisses the progress dialog and shows the error. The state
 * then returns to NONE.
 */
package app.autocharge2

import app.auth.request.InvalidRequestException
import app.charge.ErrorNavigator
import app.dialog.ProgressDialogFragment
import java.util.Objects
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel
import jp.belvevio.edyapp.android.view.top.TopPage
import r10.one.auth.Token

internal class LoginTokenResultHandler(
    val owner: AutoChargeViewModel,
    val cancelScreen: SelectAutoChargeSettingCancel
) : (DataWithError<Token?>) -> Unit {

    override fun invoke(it : DataWithError<Token?>) {
        when(owner.operationState.value) {

            AutoChargeViewModel.AuthOperation.RAKUTEN_CREDIT_CARD_AUTO_CHARGE_SETTING_LOGIN -> {

                // An absent ID token becomes an empty string.
                val idToken: String = if (owner.userAuthorizationViewModel.currentIdToken() != null) owner.userAuthorizationViewModel.currentIdToken().toString() else ""
                val raCookie: String = owner.userAuthorizationViewModel.raCookieData.value?.data.toString()
                val operation = AutoChargeViewModel.AutoChargeOperations.RakutenChargeFlow(owner)

                if (it.data != null) {
                    TopPage.markRestartNeeded()
                    operation.getOperationContext()?.idToken = idToken
                    operation.getOperationContext()?.raCookie = raCookie
                    operation.execute(cancelScreen, false)
                } else {
                    ProgressDialogFragment.dismissIfShowing(cancelScreen)
                    val appError = it.toAppError(cancelScreen)
                    // InvalidRequestException errors are dropped silently; every other error opens
                    // the error screen.
                    if (appError.cause !is InvalidRequestException) {
                        ErrorNavigator.showError(cancelScreen, appError, null, true)
                    }
                }

                Objects.toString(owner.operationState.value)
                owner.operationState.value = AutoChargeViewModel.AuthOperation.NONE
            }
            // The state is left as it is here; BankLoginResultHandler acts on this state and
            // resets it.
            AutoChargeViewModel.AuthOperation.BANK_AUTO_CHARGE_SETTING_LOGIN -> {

            }
            else -> {

                Objects.toString(owner.operationState.value)
                // Any other state, NONE included, is reset to NONE.
                owner.operationState.value = AutoChargeViewModel.AuthOperation.NONE
            }
        }
    }
}
