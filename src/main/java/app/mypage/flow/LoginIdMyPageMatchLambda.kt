/*
 * Checks the login-ID versus My Page ID reply with the opposite sense to LoginIdMyPageCheckLambda.
 * Here a match is reported as an EventMetaData error built from the security title and
 * common-account message resources, and a mismatch is FlowResult.SUCCESS. A missing body reports
 * the converted wrapper error. Exactly one result goes to FlowStepHandler.handleResult with false.
 */
package app.mypage.flow

import android.content.Context
import app.mypage.flow.CheckFlow.CheckResult as FlowResult
import app.mypage.flow.CheckFlow.CheckRunner as FlowStepHandler
import app.mypage.flow.CheckFlow.CheckRunner.CheckState as FlowState
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CheckLoginIdAndMyPageIdRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MyPageCheckLoginIdResultBean
import kotlin.Unit
import kotlin.jvm.functions.Function3

class LoginIdMyPageMatchLambda(private val flow: FlowState) :
        (Context, CheckLoginIdAndMyPageIdRequestBean?, RawDataWithError<*>) -> Unit {

    override fun invoke(context: Context, bean: CheckLoginIdAndMyPageIdRequestBean?, resultWithError: RawDataWithError<*>) {
        val result = resultWithError.data as MyPageCheckLoginIdResultBean?
        val loginAndMypageConnectionResult = if (result != null) {
            if (result.isMatch) {
                // The message text is wrapped in an Exception so that EventMetaData receives it
                // together with the separate title string.
                val exception = Exception(context.getString(R.string.ducpointapp_error_message_security_common_account))
                val eventMetaData = EventMetaData(context, exception, context.getString(R.string.ducpointapp_error_title_security))
                RawDataWithError(eventMetaData)
            } else {
                RawDataWithError(FlowResult.SUCCESS, null)
            }
        } else {
            RawDataWithError(resultWithError.toAppError(context))
        }
        FlowStepHandler.handleResult(flow, loginAndMypageConnectionResult, false)
    }
}
