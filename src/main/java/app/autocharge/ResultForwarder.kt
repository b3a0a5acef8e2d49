/*
 * Completes a future from a check-flow callback. A null result or SUCCESS completes the Completer
 * with the whole result-with-error, while any other non-null CheckResult leaves it unset.
 */
package app.autocharge

import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import app.mypage.flow.CheckFlow
import androidx.concurrent.futures.CallbackToFutureAdapter

class ResultForwarder(val callback: CallbackToFutureAdapter.Completer<RawDataWithError<CheckFlow.CheckResult>>) : (RawDataWithError<CheckFlow.CheckResult>) -> Unit {
    override fun invoke(resultWithError: RawDataWithError<CheckFlow.CheckResult>) {
        val result = resultWithError.data
        if (result != null) {
            when (result) {
                CheckFlow.CheckResult.SUCCESS -> this.callback.set(resultWithError)
                else -> {}
            }
        } else {
            this.callback.set(resultWithError)
        }
    }
}
