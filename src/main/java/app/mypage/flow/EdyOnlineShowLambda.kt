/*
 * Handles the EdyOnline show reply that starts the link check. A body is stored on the flow state.
 * If the body reports the account as already linked, the flow is told FlowResult.SUCCESS;
 * otherwise a link request is issued whose reply goes to EdyOnlineLinkStartLambda. With no body,
 * the wrapper's error is reported, except that a DucServerError with the
 * ID_MISMATCH_LOGIN_ID_AND_REO_ID code is replaced by LoginIdMismatchError.
 */
package app.mypage.flow

import android.content.Context
import app.edy.request.EdyOnlineRequests
import app.error.AppError
import app.mypage.flow.CheckFlow.CheckResult as FlowResult
import app.mypage.flow.CheckFlow.CheckRunner as FlowStepHandler
import app.mypage.flow.CheckFlow.CheckRunner.CheckState as FlowState
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError
import jp.belvevio.edyapp.android.common.network.servers.gateway.ResultCallback
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineShowRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean
import kotlin.Unit
import kotlin.jvm.functions.Function3

class EdyOnlineShowLambda(private val flow: FlowState) : (Context, EdyOnlineShowRequestBean?, RawDataWithError<*>) -> Unit {

    override fun invoke(context: Context, bean: EdyOnlineShowRequestBean?, resultWithError: RawDataWithError<*>) {
        val result = resultWithError.data as EdyOnlineShowResultBean?
        val handleShowResult = if (result != null) {
            flow.edyOnlineShowResultBean = result
            if (result.isLinked) {
                // 既に連携されているので成功とする
                val loginAndReoConnectionResult = RawDataWithError(FlowResult.SUCCESS, null)
                FlowStepHandler.handleResult(flow, loginAndReoConnectionResult, false)
            } else {
                val linkResult = ResultCallback<jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineLinkRequestBean, jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineLinkResultBean>(EdyOnlineLinkStartLambda(flow))
                // No handleResult call happens here; the flow continues when the link reply
                // reaches EdyOnlineLinkStartLambda.
                EdyOnlineRequests.link(flow.context, linkResult, flow.edyNo, flow.idm, flow.raCookie)
            }
            Unit
        } else {
            null
        }
        if (handleShowResult == null) {
            var error: AppError = resultWithError.toAppError(context)
            // Codes are compared as strings through codeStr, so only a server error whose code
            // string equals that enum's string is swapped. Every other error passes through
            // unchanged.
            if (error is DucServerError && error.codeStr == DucServerError.ErrorCode.ID_MISMATCH_LOGIN_ID_AND_REO_ID.codeStr) {
                error = LoginIdMismatchError(context)
            }
            val loginAndReoConnectionResult = RawDataWithError<FlowResult>(error)
            FlowStepHandler.handleResult(flow, loginAndReoConnectionResult, false)
        }
    }
}
