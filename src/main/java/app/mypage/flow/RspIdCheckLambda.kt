/*
 * Maps the string returned by a login-ID versus RSP ID check onto a flow outcome; for one value,
 * the mapping depends on the flow's checkPurpose. The values "1" and "3" report
 * FlowResult.RSP_ID_MATCHED. The value "2" reports NotRegisteredError during CARD_REGISTRATION and
 * AuthenticationException otherwise. Any other value, null included, reports
 * ContextError.UnexpectedContextError, and a missing body reports the converted wrapper error.
 */
package app.mypage.flow

import android.content.Context
import app.error.ContextError
import app.mypage.flow.CheckFlow.CheckResult as FlowResult
import app.mypage.flow.CheckFlow.CheckPurpose as FlowStage
import app.mypage.flow.CheckFlow.CheckRunner as FlowStepHandler
import app.mypage.flow.CheckFlow.CheckRunner.CheckState as FlowState
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CheckLoginIdAndRspIdRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CheckLoginIdAndRspIdResultBean
import kotlin.Unit
import kotlin.jvm.functions.Function3

class RspIdCheckLambda(private val flow: FlowState) :
        (Context, CheckLoginIdAndRspIdRequestBean?, RawDataWithError<*>) -> Unit {

    override fun invoke(context: Context, bean: CheckLoginIdAndRspIdRequestBean?, resultWithError: RawDataWithError<*>) {
        val result = resultWithError.data as CheckLoginIdAndRspIdResultBean?
        val rspAndLoginIdConnectionResult: RawDataWithError<FlowResult> = if (result != null) {
            // isMatch() yields a string rather than a Boolean, so branches compare exact text. For
            // example, "1" and "3" lead to the same result, and a value like "4" falls to else.
            when(result.isMatch()) {
            "1", "3" -> {
                val successResult = RawDataWithError(FlowResult.RSP_ID_MATCHED, null)
                FlowStepHandler.handleResult(flow, successResult, false)
                return
            }
            "2" -> {
                // For "2", the purpose selects both the error type and the message resource, while
                // both branches use the same title resource id.
                if (flow.checkPurpose == FlowStage.CARD_REGISTRATION) {
                    val exception = Exception(context.getString(2131756153))
                    val errorType = NotRegisteredError(context, exception, context.getString(2131756147))
                    val errorResult = RawDataWithError<FlowResult>(errorType)
                    FlowStepHandler.handleResult(flow, errorResult, false)
                    return
                } else {
                    val exception = Exception(context.getString(2131756154))
                    val errorType = AuthenticationException(context, exception, context.getString(2131756147))
                    val errorResult = RawDataWithError<FlowResult>(errorType)
                    FlowStepHandler.handleResult(flow, errorResult, false)
                    return
                }
            }
            // null or any other value
            else -> {
                RawDataWithError(ContextError.UnexpectedContextError(context))
            }
            }
        } else {
            RawDataWithError(resultWithError.toAppError(context))
        }

        // Only the else branch of the when and the missing-body branch reach this line, because
        // every other branch reports and returns early. Each path therefore still reports exactly
        // once.
        FlowStepHandler.handleResult(flow, rspAndLoginIdConnectionResult, false)
    }
}
