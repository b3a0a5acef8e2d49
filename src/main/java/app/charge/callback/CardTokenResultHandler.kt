/*
 * First step of the card charge token flow. A token result leads to fetching the artifact string,
 * and the token value is handed on as the session ID to CardTokenCookieHandler. A missing token
 * becomes an AppError shown through CardChargeViewModel.showError.
 */
package app.charge.callback

import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.charge.CardChargeSettingConfirm
import r10.one.auth.Token

class CardTokenResultHandler(
        private val viewModel: CardChargeViewModel,
        private val confirm: CardChargeSettingConfirm
) : (DataWithError<Token?>) -> Unit {

    override fun invoke(tokenWithError: DataWithError<Token?>) {
        val token = tokenWithError.data
        if (token != null) {
            viewModel.userAuthorizationViewModel
                    .fetchArtifactString(CardTokenCookieHandler(viewModel, confirm, token.value))
        } else {
            val error = tokenWithError.toError(confirm.applicationContext)
            CardChargeViewModel.showError(viewModel, confirm, error)
        }
    }
}
