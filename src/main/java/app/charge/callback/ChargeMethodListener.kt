/*
 * Receives the charge-method lookup result and starts user authentication. It wraps the record and
 * the response in a new SelectChargeSettingContext, stores it in the view model's saved
 * operationContext, and then begins mediation. CreditCardAuthCallback and ChargeCompleteHandler
 * read that context later, so it is stored first.
 */
package app.charge.callback

import androidx.fragment.app.FragmentActivity
import app.charge2.ChargeMethodHelper.ChargeMethodCallback
import app.model2.ExtendedRecord
import edy.net.request.ApiAsyncTask
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import jp.belvevio.edyapp.android.view.charge.CreditCardChargeComplete

/**
 * チャージ方法取得のコールバックリスナー
 */
class ChargeMethodListener(
    private val creditCardChargeComplete: CreditCardChargeComplete,
    private val issuedParam: ExtendedRecord
) : ChargeMethodCallback {

    override fun onChargeMethodResult(
        activity: FragmentActivity,
        result: ChargeGetChargeMethodResultBean
    ) {
        // Nothing happens unless the activity is CreditCardChargeComplete and its viewModel is
        // non-null.
        if(activity is CreditCardChargeComplete) {
            val viewModel = activity.viewModel
            viewModel?.let {

                // ViewModel に保持させる内容
                val context = ChargeCompleteHandler.SelectChargeSettingContext().apply {
                    this.issuedParam = this@ChargeMethodListener.issuedParam
                    this.chargeMethodResultBean =
                        result
                    // Starts empty; CreditCardAuthCallback fills it once authorization returns a
                    // token.
                    this.idToken = ""
                    this.isBeginner = false
                    this.isRspIdMatched = false
                }

                viewModel.operationContext.value = context

                // ユーザー認証を開始する
                viewModel.userAuthorizationViewModel.beginMediation(activity = creditCardChargeComplete)
            }
        }
    }

    /**
     * Request errors are ignored, so no context is stored and no authentication starts.
     */
    override fun onChargeMethodRequestError(activity: FragmentActivity, task: ApiAsyncTask<*, *>) {
        // 何もしない
    }
}
