/*
 * Turns the reply of a login-ID versus My Page ID check into a flow outcome. A match is
 * FlowResult.SUCCESS, a mismatch is MyPageNotLinkedError, and a missing body is the error
 * converted from the wrapper. The single result is passed to FlowStepHandler.handleResult with
 * false.
 */
package app.mypage.flow

import android.content.Context
import app.mypage.flow.CheckFlow.CheckResult as FlowResult
import app.mypage.flow.CheckFlow.CheckRunner as FlowStepHandler
import app.mypage.flow.CheckFlow.CheckRunner.CheckState as FlowState
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CheckLoginIdAndMyPageIdRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MyPageCheckLoginIdResultBean
import kotlin.Unit
import kotlin.jvm.functions.Function3

class LoginIdMyPageCheckLambda(private val flow: FlowState) :
        (Context, CheckLoginIdAndMyPageIdRequestBean?, RawDataWithError<*>) -> Unit {

    override fun invoke(context: Context, bean: CheckLoginIdAndMyPageIdRequestBean?, resultWithError: RawDataWithError<*>) {
        val result = resultWithError.data as MyPageCheckLoginIdResultBean?
        val loginAndMypageConnectionResult = if (result != null) {
            // Only isMatch decides the outcome; no other field of the response is read or kept on
            // the flow state.
            if (result.isMatch) {
                RawDataWithError(FlowResult.SUCCESS, null)
            } else {
                val loginAndMypageNotificationContract = MyPageNotLinkedError(context)
                RawDataWithError(loginAndMypageNotificationContract)
            }
        } else {
            RawDataWithError(resultWithError.toAppError(context))
        }
        FlowStepHandler.handleResult(flow, loginAndMypageConnectionResult, false)
    }
}
