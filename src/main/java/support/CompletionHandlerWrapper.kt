package support

import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess

/**
 * Completion handler of a member session (UserAuthorizationViewModel.createSession) that hands the
 * wrapped handler only whether the member is signed in on the web: a session made (SUCCESS) is
 * true, an error or no session false.
 */
class CompletionHandlerWrapper(
    private val handler: (Boolean) -> Unit
) : (DataWithError<ResultDataWhenSuccess?>) -> Unit {

    override fun invoke(result: DataWithError<ResultDataWhenSuccess?>) {
        handler(result.data == ResultDataWhenSuccess.SUCCESS)
    }
}
