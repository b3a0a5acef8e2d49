/*
 * Handles the token result in the edy-to-cash charge flow. With a token, it builds a
 * return_authorization message holding the current ID token and the exchange token, and posts it
 * to the web page through the view model. Without one, it shows a localized error on the web view
 * screen.
 */
package app.charge.callback

import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeCustomWebView
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel
import org.json.JSONObject
import r10.one.auth.Token

class TokenAuthorizationHandler(
        private val chargeFragment: EdyToCashChargeViewModel,
        private val webView: EdyToCashChargeCustomWebView
) : (DataWithError<Token>) -> Unit {

    override fun invoke(tokenWithError: DataWithError<Token>) {
        val token = tokenWithError.data
        if (token != null) {
            val idToken = chargeFragment.userAuthorizationViewModel.currentIdToken().toString()
            val payload = JSONObject().apply {
                put("id_token", idToken)
                put("exchange_token", token.value)
            }
            // The result is shaped like
            // {"type":"return_authorization","payload":{"id_token":…,"exchange_token":…}}, with
            // payload nested as an object.
            val msgString = JSONObject().apply {
                put("type", "return_authorization")
                put("payload", payload)
            }.toString()
            chargeFragment.postToWeb(msgString)
        } else {
            val appError = tokenWithError.toError(webView.applicationContext)
            EdyToCashChargeViewModel.showLocalizedError(webView, appError)
        }
    }
}
