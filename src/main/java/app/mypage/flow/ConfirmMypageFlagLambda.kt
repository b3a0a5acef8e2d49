/*
 * Handles the reply to a My Page confirmation request in the check flow and reports one outcome,
 * plus a flag, to FlowStepHandler.handleResult. A status of REGISTERED or UNREGISTERED both count
 * as FlowResult.SUCCESS and differ only in the flag, which is true for UNREGISTERED. An UNKNOWN or
 * null status reports a NoticeDialogs error. A missing response body reports the error converted
 * from the response wrapper. Every path calls handleResult exactly once.
 */
package app.mypage.flow

import android.content.Context
import app.mypage.flow.CheckFlow.CheckResult as FlowResult
import app.mypage.flow.CheckFlow.CheckRunner as FlowStepHandler
import app.mypage.flow.CheckFlow.CheckRunner.CheckState as FlowState
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ConfirmMypageRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ConfirmMypageResultBean
import kotlin.Unit
import kotlin.jvm.functions.Function3

class ConfirmMypageFlagLambda(private val flow: FlowState) :
        (Context, ConfirmMypageRequestBean?, RawDataWithError<*>) -> Unit {

    override fun invoke(context: Context, bean: ConfirmMypageRequestBean?, resultWithError: RawDataWithError<*>) {
        // When data is null, the else branch converts resultWithError into an app error. A
        // non-null value of another type would throw on this cast.
        val result = resultWithError.data as ConfirmMypageResultBean?
        var result_: RawDataWithError<FlowResult>
        // This flag stays false except on the UNREGISTERED branch, so handleResult receives true
        // only when the status says the member has no My Page registration.
        var showFeatureSelection = false
        if (result != null) {
            when (result.registrationStatus) {
                ConfirmMypageResultBean.RegistrationStatus.REGISTERED -> {
                    result_ = RawDataWithError(FlowResult.SUCCESS, null)
                    FlowStepHandler.handleResult(flow, result_, showFeatureSelection)
                }
                ConfirmMypageResultBean.RegistrationStatus.UNREGISTERED -> {
                    showFeatureSelection = true
                    result_ = RawDataWithError(FlowResult.SUCCESS, null)
                    FlowStepHandler.handleResult(flow, result_, showFeatureSelection)
                }
                ConfirmMypageResultBean.RegistrationStatus.UNKNOWN,
                null -> {
                    result_ = RawDataWithError(NoticeDialogs(context))
                    FlowStepHandler.handleResult(flow, result_, showFeatureSelection)
                }
            }
        } else {
            result_ = RawDataWithError(resultWithError.toAppError(context))
            FlowStepHandler.handleResult(flow, result_, showFeatureSelection)
        }
    }
}
