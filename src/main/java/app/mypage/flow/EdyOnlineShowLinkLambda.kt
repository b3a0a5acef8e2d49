/*
 * Final step of the link-then-show sequence. It stores the show response on the flow state and
 * reports FlowResult.REO_LINK_COMPLETE, or it reports the converted error when no body arrived.
 * FlowStepHandler.handleResult is called once with false on both paths.
 */
package app.mypage.flow

import android.content.Context
import app.mypage.flow.CheckFlow.CheckResult as FlowResult
import app.mypage.flow.CheckFlow.CheckRunner as FlowStepHandler
import app.mypage.flow.CheckFlow.CheckRunner.CheckState as FlowState
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineShowRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean
import kotlin.Unit
import kotlin.jvm.functions.Function3

/**
 * 紐付け後の EdyOnlineShow の結果を保持し、紐付け完了を通知する
 */
class EdyOnlineShowLinkLambda(private val flow: FlowState) : (Context, EdyOnlineShowRequestBean?, RawDataWithError<*>) -> Unit {

    override fun invoke(showContext: Context, bean: EdyOnlineShowRequestBean?, showResultWithError: RawDataWithError<*>) {
        val showResult = showResultWithError.data as EdyOnlineShowResultBean?
        val loginAndReoConnectionResult = if (showResult != null) {
            // The response is stored before completion is reported, so the flow state already
            // holds the post-link show data when handleResult runs.
            flow.edyOnlineShowResultBean = showResult
            RawDataWithError(FlowResult.REO_LINK_COMPLETE, null)
        } else {
            RawDataWithError(showResultWithError.toAppError(showContext))
        }
        FlowStepHandler.handleResult(flow, loginAndReoConnectionResult, false)
    }
}
