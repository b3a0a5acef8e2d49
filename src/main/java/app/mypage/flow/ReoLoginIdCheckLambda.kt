/*
 * Converts the reply of a login-ID versus Reo ID check into a flow outcome. A match gives
 * FlowResult.SUCCESS, a mismatch gives LoginIdMismatchError, and no body gives the error converted
 * from the wrapper. One result is handed to FlowStepHandler.handleResult with false.
 */
package app.mypage.flow

import android.content.Context
import app.mypage.flow.CheckFlow.CheckResult as FlowResult
import app.mypage.flow.CheckFlow.CheckRunner as FlowStepHandler
import app.mypage.flow.CheckFlow.CheckRunner.CheckState as FlowState
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CheckLoginIdAndReoIdRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MyPageCheckLoginIdResultBean
import kotlin.Unit
import kotlin.jvm.functions.Function3

class ReoLoginIdCheckLambda(private val flow: FlowState) :
        (Context, CheckLoginIdAndReoIdRequestBean?, RawDataWithError<*>) -> Unit {

    override fun invoke(context: Context, bean: CheckLoginIdAndReoIdRequestBean?, resultWithError: RawDataWithError<*>) {
        val result = resultWithError.data as MyPageCheckLoginIdResultBean?
        val loginAndReoConnectionResult = if (result != null) {
            // EdyOnlineShowLambda also produces LoginIdMismatchError for the server's ID mismatch
            // code, so both routes end in the same error type.
            if (result.isMatch) {
                RawDataWithError(FlowResult.SUCCESS, null)
            } else {
                RawDataWithError(LoginIdMismatchError(context))
            }
        } else {
            RawDataWithError(resultWithError.toAppError(context))
        }
        FlowStepHandler.handleResult(flow, loginAndReoConnectionResult, false)
    }
}
