/*
 * Passes a freshly obtained token to the point-charge web view. On success it sends a
 * return_authorization message whose payload carries the current id token and the exchange token;
 * on failure it shows a localized error on the view.
 */
package app.charge.callback

import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.charge.PointChargeCustomWebView
import jp.belvevio.edyapp.android.view.charge.PointChargeViewModel
import org.json.JSONObject
import r10.one.auth.Token

/**
 * 取得したトークンをwebviewに連携させる
 */
class TokenAuthorizationCallback constructor(
    private val chargeViewModel: PointChargeViewModel,
    private val view: PointChargeCustomWebView
) : (DataWithError<Token>) -> Unit {

    /**
     * webviewにtokenを渡す
     * @param tokenWithError DataWithError<token>
     */
    override fun invoke(tokenWithError: DataWithError<Token>) {
        val token = tokenWithError.data

        if (token != null) {
            val currentToken = chargeViewModel.userAuthorizationViewModel.currentIdToken()
            // トークンをjsonに変換する
            val tokenJson = JSONObject().apply {
                // Uses the id token object's toString() text, which becomes "null" when there is
                // no current token.
                put("id_token", "$currentToken")
                // The exchange token is field a of the token just received, not the stored id
                // token.
                put("exchange_token", token.a)
            }

            // webviewにトークンを送る
            val json = JSONObject()
            json.put("type", "return_authorization")
            json.put("payload", tokenJson)

            chargeViewModel.sendToWeb(json.toString())
        } else {
            val error = tokenWithError.errorFor(view.applicationContext)
            PointChargeViewModel.showLocalizedError(view, error)
        }
    }
}
