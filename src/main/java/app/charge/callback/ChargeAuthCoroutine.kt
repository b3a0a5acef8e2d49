/*
 * Wraps a sign-in call so it can run inside a coroutine. It passes the stored token types and the
 * retry and cancel flags unchanged to the charge's authorization view model.
 */
package app.charge.callback

import app.auth3.UserAuthorizationViewModel
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel

// Coroutine
class ChargeAuthCoroutine(
    private val charge: EdyToCashChargeViewModel,
    private val authTypes: Set<UserAuthorizationViewModel.LoginTokenType>,
    private val retryable: Boolean,
    private val cancelable: Boolean
) {
    suspend fun authenticate() {
        charge.userAuthorizationViewModel.login(authTypes, retryable, cancelable)
    }
}
