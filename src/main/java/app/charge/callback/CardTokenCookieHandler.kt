/*
 * Second step of the card charge token flow, run with the fetched artifact cookie. With a cookie,
 * it starts card token selection on the confirm screen, passing the current ID token and the
 * session ID. Without one, it shows an error.
 */
package app.charge.callback

import app.charge2.CardTokenSelector
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.view.charge.CardChargeSettingConfirm

class CardTokenCookieHandler(
        private val viewModel: CardChargeViewModel,
        private val confirm: CardChargeSettingConfirm,
        private val sessionId: String
) : (RawDataWithError<String?>) -> Unit {

    override fun invoke(cookieWithError: RawDataWithError<String?>) {
        val cookie = cookieWithError.data
        if (cookie != null) {
            val idToken = viewModel.userAuthorizationViewModel.currentIdToken().toString()
            // Requires confirm.model to be set, or the !! throws NullPointerException.
            CardTokenSelector.startCardTokenFlow(
                    confirm,
                    confirm.model!!.entry,
                    idToken,
                    sessionId,
                    cookie,
                    confirm.ChargeSelectCallback()
            )
        } else {
            val error = cookieWithError.toError(confirm.applicationContext)
            CardChargeViewModel.showError(viewModel, confirm, error)
        }
    }
}
