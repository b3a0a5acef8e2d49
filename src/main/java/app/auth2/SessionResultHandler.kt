/*
 * Turns a DataWithError into sessionResult: null data becomes an error built with the application
 * context, and any other data becomes success true. Setting value must happen on the main thread.
 */
package app.auth2

import android.app.Application
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError

class SessionResultHandler(val viewModel : TermsViewModel) : (DataWithError<*>) -> Unit {
    override fun invoke(data: DataWithError<*>) {
        if(data.data == null) viewModel.sessionResult.value = RawDataWithError<Boolean>(data.toAppError(viewModel.getApplication<Application>()))
        else viewModel.sessionResult.value = RawDataWithError<Boolean>(true, null)
    }
}
