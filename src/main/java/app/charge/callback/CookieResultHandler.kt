/*
 * Adapts a cookie result into an id-token result: a present cookie value is discarded and replaced
 * with the current id token, and a missing one becomes the error from errorFor.
 */
package app.charge.callback

import android.content.Context
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.view.charge.PointChargeViewModel

/**
 * cookieの取得結果をid_tokenに置き換えてコールバックに渡す
 */
class CookieResultHandler
constructor(
    private val callback: (RawDataWithError<String>) -> Unit,
    private val context: Context,
    private val chargeViewModel: PointChargeViewModel
) : (RawDataWithError<String>) -> Unit {

    /**
     * cookieが取得できた場合は現在のid_tokenを、できなかった場合はエラーをコールバックに渡す
     * @param cookieWithError RawDataWithError<String>
     */
    override fun invoke(cookieWithError: RawDataWithError<String>) {
        // Ignores its argument and returns the token object's toString() text, which is "null"
        // when there is no token, so a present cookie always gives non-null data.
        val refreshCredentialsReactor =
            { _: String ->
                val currentToken = chargeViewModel.userAuthorizationViewModel.currentIdToken()
                "$currentToken"
            }

        callback(
            cookieWithError.data
                ?.let(refreshCredentialsReactor::invoke)
                ?.let { RawDataWithError(it, null) }
                ?: RawDataWithError(cookieWithError.errorFor(context))
        )
    }
}
