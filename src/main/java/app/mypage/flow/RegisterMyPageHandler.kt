package app.mypage.flow

import android.content.Context
import app.mypage.flow.CheckFlow.CheckResult as FlowResult
import app.mypage.flow.CheckFlow.CheckRunner as FlowStepHandler
import app.mypage.flow.CheckFlow.CheckRunner.CheckState as FlowState
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MyPageEdyRegistrationRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MyPageEdyRegistrationResultBean

/**
 * Result of the My Page registration step. A response means the card is now registered: the
 * flow is told MYPAGE_REGISTRATION_COMPLETE and goes on with the next step. A failed request
 * passes its error on and stops the run.
 */
class RegisterMyPageHandler(private val flow: FlowState) :
        (Context, MyPageEdyRegistrationRequestBean?, RawDataWithError<MyPageEdyRegistrationResultBean>) -> Unit {

    override fun invoke(
        context: Context,
        bean: MyPageEdyRegistrationRequestBean?,
        resultWithError: RawDataWithError<MyPageEdyRegistrationResultBean>,
    ) {
        val result: RawDataWithError<FlowResult> = if (resultWithError.data != null) {
            RawDataWithError(FlowResult.MYPAGE_REGISTRATION_COMPLETE, null)
        } else {
            RawDataWithError(resultWithError.toAppError(context))
        }
        FlowStepHandler.handleResult(flow, result, false)
    }
}
