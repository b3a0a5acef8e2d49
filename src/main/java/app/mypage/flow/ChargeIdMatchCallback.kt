/*
 * Turns the reply of a login-ID/charge-ID comparison request into a CheckResult and hands it to
 * CheckFlow.CheckRunner, which continues or ends the run held in the captured CheckState.
 * CheckStep.CHECK_CHARGE_ID_MATCH passes it as the function wrapped by ResultCallback.
 */
package app.mypage.flow

import android.content.Context
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CheckLoginIdAndChargeIdRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MyPageCheckLoginIdResultBean

/**
 * CHECK_CHARGE_ID_MATCHステップの結果受け取りの処理
 *
 * @property state 対象のステップまでのステートが含まれたデータクラス
 */
class ChargeIdMatchCallback(
    private val state: CheckFlow.CheckRunner.CheckState
) : (Context, CheckLoginIdAndChargeIdRequestBean?, RawDataWithError<MyPageCheckLoginIdResultBean>) -> Unit {
    /**
     * IDが一致すればSUCCESS、一致しなければエラー、通信エラーの場合はそのエラーを結果として次の処理に渡す
     */
    override fun invoke(
        context: Context,
        @Suppress("UNUSED_PARAMETER") requestBean: CheckLoginIdAndChargeIdRequestBean?,
        result: RawDataWithError<MyPageCheckLoginIdResultBean>,
    ) {
        // A reply without data counts as a failed request, and toAppError converts it into the
        // error passed on.
        val handledResult: RawDataWithError<CheckFlow.CheckResult> = result.data?.let {
            if (it.isMatch) {
                RawDataWithError(CheckFlow.CheckResult.SUCCESS, null)
            } else {
                // A mismatch becomes an ApiErrorResult with two string resources, one as the
                // exception message and one as a separate message.
                RawDataWithError(
                    ApiErrorResult(
                        context,
                        Exception(context.getString(R.string.api_error_jpsec_register_another)),
                        context.getString(R.string.ch_another_accepted_by_juban_id)
                    )
                )
            }
        } ?: RawDataWithError(result.toAppError(context))

        // scrapCard is false, so SUCCESS starts the next queued step instead of ending the run.
        CheckFlow.CheckRunner.handleResult(state, handledResult, false)
    }
}
