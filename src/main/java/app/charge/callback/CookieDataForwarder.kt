/*
 * Turns a nullable cookie result into a non-null one for the edy-to-cash charge flow, then
 * forwards it to the callback. A missing cookie becomes an error result.
 */
package app.charge.callback

import android.content.Context
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel

class CookieDataForwarder(
        private val callback: (RawDataWithError<String>) -> Unit,
        private val context: Context,
        private val chargeFragment: EdyToCashChargeViewModel
) : (RawDataWithError<String?>) -> Unit {

    override fun invoke(cookieWithError: RawDataWithError<String?>) {
        val convertData = IdTokenProvider(chargeFragment)
        val data = cookieWithError.data
        val result: RawDataWithError<String> = when {
            // The cookie text itself is not passed on: IdTokenProvider returns the current ID
            // token in its place.
            data != null -> RawDataWithError(convertData(data), null)
            else -> RawDataWithError(cookieWithError.toError(context))
        }
        callback(result)
    }
}
