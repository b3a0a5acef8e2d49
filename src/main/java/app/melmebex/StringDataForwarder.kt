/*
 * Adapts a result whose data may be null for BalanceMigrationCompleteTakeOverHandler. Present data
 * passes through IdentityStringFunction unchanged, and missing data becomes an error built with
 * the stored context.
 */
package app.melmebex

import android.content.Context
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError

class StringDataForwarder(
    private val context: Context,
    private val callback: BalanceMigrationCompleteTakeOverHandler
) : (RawDataWithError<String?>) -> Unit {

    override fun invoke(rawDataWithError: RawDataWithError<String?>) {
        val result: RawDataWithError<String>
        val function = IdentityStringFunction.INSTANCE
        val data = rawDataWithError.data
        result = if (data != null) {
            RawDataWithError(function.invoke(data), null)
        } else {
            RawDataWithError(rawDataWithError.createError(this.context))
        }
        this.callback.invoke(result)
    }
}
