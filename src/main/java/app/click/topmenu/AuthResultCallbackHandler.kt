/*
 * Wraps an authorization-result callback so that the view model records the login status before
 * the caller's own callback receives the same result.
 */
package app.click.topmenu

import android.content.Context
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess

class AuthResultCallbackHandler(
    private val viewModel: TopPageViewModel,
    private val context: Context,
    private val callback: (DataWithError<ResultDataWhenSuccess>) -> Unit
) : Function1<DataWithError<ResultDataWhenSuccess>, Unit> {
    override fun invoke(resultDataWhenSuccess: DataWithError<ResultDataWhenSuccess>) {
        viewModel.updateLoginStatus(context, resultDataWhenSuccess)

        // Runs only after updateLoginStatus returns, so the view model has already processed the
        // result when the caller sees it.
        callback.invoke(resultDataWhenSuccess)
    }
}
