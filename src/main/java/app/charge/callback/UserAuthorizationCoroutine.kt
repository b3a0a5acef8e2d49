/*
 * Captures the login token types and the two auth flags so that execute can later start login on
 * the point-charge view model's user authorization model with exactly those values.
 */
package app.charge.callback

import app.auth3.UserAuthorizationViewModel
import jp.belvevio.edyapp.android.view.charge.PointChargeViewModel

class UserAuthorizationCoroutine(
    private val viewModel: PointChargeViewModel,
    private val loginTypes: Set<UserAuthorizationViewModel.LoginTokenType>,
    private val requireAuth: Boolean,
    private val allowBiometric: Boolean
) {

    fun execute() {
        viewModel.userAuthorizationViewModel.login(loginTypes, requireAuth, allowBiometric)
    }
}
