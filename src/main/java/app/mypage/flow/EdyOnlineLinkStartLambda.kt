/*
 * Handles the link response in the link-then-show sequence. On a body, it stores the authToken on
 * the flow state and issues an EdyOnline show request whose reply goes to EdyOnlineShowLinkLambda,
 * which reports completion. With no body, it reports the converted error to
 * FlowStepHandler.handleResult. On success this callback reports nothing itself, so the flow
 * advances only when the show reply arrives.
 */
package app.mypage.flow

import android.content.Context
import app.edy.request.EdyOnlineRequests
import app.mypage.flow.CheckFlow.CheckRunner as FlowStepHandler
import app.mypage.flow.CheckFlow.CheckRunner.CheckState as FlowState
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.gateway.ResultCallback
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineLinkRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineLinkResultBean
import kotlin.Unit
import kotlin.jvm.functions.Function3

/**
 * 紐付け結果の authToken を保持し、EdyOnlineShow を呼び出す
 */
class EdyOnlineLinkStartLambda(private val flow: FlowState) : (Context, EdyOnlineLinkRequestBean?, RawDataWithError<*>) -> Unit {

    override fun invoke(linkContext: Context, bean: EdyOnlineLinkRequestBean?, linkResultWithError: RawDataWithError<*>) {
        val linkResult = linkResultWithError.data as EdyOnlineLinkResultBean?
        if (linkResult != null) {
            val authToken = linkResult.authToken
            // The token is set before the show request, so it is already on the flow state when
            // the show reply is handled.
            flow.authToken = authToken

            val showResult = ResultCallback<jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineShowRequestBean, jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean>(EdyOnlineShowLinkLambda(flow))
            // The show request takes the card number, idm and cookie kept on the flow state rather
            // than anything from this response.
            EdyOnlineRequests.show(linkContext, showResult, flow.edyNo, flow.idm, flow.raCookie)
        } else {
            val loginAndReoConnectionResult = RawDataWithError<CheckFlow.CheckResult>(linkResultWithError.toAppError(linkContext))
            FlowStepHandler.handleResult(flow, loginAndReoConnectionResult, false)
        }
    }
}
