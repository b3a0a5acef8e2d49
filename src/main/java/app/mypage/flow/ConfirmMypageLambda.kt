/*
 * Handles the reply to a My Page confirmation request, records the returned status on the top page
 * when the flow's context is a TopPage, and reports one outcome to FlowStepHandler.handleResult.
 * REGISTERED becomes FlowResult.SUCCESS and UNREGISTERED becomes a MyPageNotLinkedError. UNKNOWN
 * or a null status becomes a NoticeDialogs error, and a null body becomes the error converted from
 * the wrapper. Unlike ConfirmMypageFlagLambda, it always passes false as the last argument.
 */
package app.mypage.flow

import android.content.Context
import app.mypage.flow.CheckFlow.CheckResult as FlowResult
import app.mypage.flow.CheckFlow.CheckRunner as FlowStepHandler
import app.mypage.flow.CheckFlow.CheckRunner.CheckState as FlowState
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ConfirmMypageRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ConfirmMypageResultBean
import jp.belvevio.edyapp.android.view.top.TopPage
import kotlin.Unit
import kotlin.jvm.functions.Function3

class ConfirmMypageLambda(private val flow: FlowState) :
        (Context, ConfirmMypageRequestBean?, RawDataWithError<*>) -> Unit {

    override fun invoke(context: Context, bean: ConfirmMypageRequestBean?, resultWithError: RawDataWithError<*>) {
        val result = resultWithError.data as ConfirmMypageResultBean?
        // the top page keeps the member's My Page registration for its registration status list
        if (result != null) {
            (flow.context as? TopPage)?.pageModel?.serviceRegistrationStatusParameter?.registrationStatus =
                result.registrationStatus
        }
        // The when covers the enum and null, so every status maps to exactly one wrapped value.
        // For example, an UNKNOWN status yields RawDataWithError(NoticeDialogs(context)).
        val deviceState = if (result != null) {
            when (result.registrationStatus) {
                ConfirmMypageResultBean.RegistrationStatus.REGISTERED -> {
                    RawDataWithError(FlowResult.SUCCESS, null)
                }
                ConfirmMypageResultBean.RegistrationStatus.UNREGISTERED -> {
                    val loginAndMypageNotificationContract = MyPageNotLinkedError(context)
                    RawDataWithError(loginAndMypageNotificationContract)
                }
                ConfirmMypageResultBean.RegistrationStatus.UNKNOWN,
                null -> {
                    RawDataWithError(NoticeDialogs(context))
                }
            }
        } else {
            RawDataWithError(resultWithError.toAppError(context))
        }
        // This is called once after the branch is chosen. The top-page status is written before
        // this call, so it is already updated when the flow moves on.
        FlowStepHandler.handleResult(flow, deviceState, false)
    }
}
