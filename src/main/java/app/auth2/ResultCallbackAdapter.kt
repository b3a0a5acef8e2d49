/*
 * Adapts a two-argument result callback to the one-argument type that refreshToken and revokeToken
 * accept, always passing true as the second argument.
 */
package app.auth2

import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess

class ResultCallbackAdapter(private val callback: (DataWithError<ResultDataWhenSuccess>, Boolean) -> Unit) : (DataWithError<ResultDataWhenSuccess>) -> Unit {
    override fun invoke(dataWithError: DataWithError<ResultDataWhenSuccess>) = callback(dataWithError, true)
}
