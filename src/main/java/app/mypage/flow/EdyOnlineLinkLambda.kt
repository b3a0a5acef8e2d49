/*
 * Finishes the check flow's link step. When the link response carries a body, its authToken is
 * stored on the shared flow state and FlowResult.REO_LINK_COMPLETE is reported. Otherwise the
 * response's error is converted to an app error and reported. Either way,
 * FlowStepHandler.handleResult is called once with false.
 */
package app.mypage.flow

import android.content.Context
import app.mypage.flow.CheckFlow.CheckResult as FlowResult
import app.mypage.flow.CheckFlow.CheckRunner as FlowStepHandler
import app.mypage.flow.CheckFlow.CheckRunner.CheckState as FlowState
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineLinkRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineLinkResultBean
import kotlin.Unit
import kotlin.jvm.functions.Function3

/**
 * Reo の紐付け登録後処理
 */
class EdyOnlineLinkLambda(private val flow: FlowState) : (Context, EdyOnlineLinkRequestBean?, RawDataWithError<*>) -> Unit {

    override fun invoke(linkContext: Context, bean: EdyOnlineLinkRequestBean?, linkResultWithError: RawDataWithError<*>) {
        val linkResult = linkResultWithError.data as EdyOnlineLinkResultBean?
        val loginAndReoConnectionResult = if (linkResult != null) {
            val authToken = linkResult.authToken
            // The token is stored before handleResult, so any later step that reads flow.authToken
            // sees the token from this link.
            flow.authToken = authToken
            RawDataWithError(FlowResult.REO_LINK_COMPLETE, null)
        } else {
            RawDataWithError(linkResultWithError.toAppError(linkContext))
        }
        FlowStepHandler.handleResult(flow, loginAndReoConnectionResult, false)
    }
}
