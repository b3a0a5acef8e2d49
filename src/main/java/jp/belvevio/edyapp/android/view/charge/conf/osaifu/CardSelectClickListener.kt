package jp.belvevio.edyapp.android.view.charge.conf.osaifu

import android.os.AsyncTask
import android.view.View
import app.dialog.ProgressDialogFragment
import edy.net.request.ApiAsyncTask
import edy.net.request.ApiRequestExecutor
import edy.net.request.ApiRequest
import edy.net.request.ApiResponse
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer
import params.ConfirmDialogParams
import payment.model.ChargeSetting

/**
 * A usable card's select button on the card selection screen: sets the chosen card as the
 * card charge method of the Edy card the screen was opened for. The result goes to
 * ChargeConfigSelectCard.RequestCallback, which opens the completion screen.
 */
class CardSelectClickListener(
    private val adapter: ChargeConfigSelectCard.CardAdapter,
    private val info: ChargeGetCardTokenListResultBean.UucCardInfo,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val activity = v.context as? ChargeConfigSelectCard ?: return
        if (activity.isFinishing) return
        val detail = activity.model?.detail ?: return
        // The detail carries the Edy number as its label and the card's IDm as its name.
        val request = ChargeSetChargeMethodRequestBean(
            activity.applicationContext, detail.label, detail.name,
            ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, false
        )
        request.setCardInfo(info)
        val authViewModel = activity.viewModel?.userAuthorizationViewModel
        request.setIdToken(authViewModel?.currentIdToken()?.toString())
        request.setExchangeToken(authViewModel?.exchangeTokenData?.value?.data?.value)
        ProgressDialogFragment.show(activity, ConfirmDialogParams())
        ApiAsyncTask<ApiRequest, ApiResponse>(
            activity.applicationContext, request, ApiTransformer<ChargeSetChargeMethodRequestBean, ChargeSetChargeMethodResultBean>()
                as ApiRequestExecutor.RequestSpec<ApiRequest, ApiResponse>,
            ChargeSetChargeMethodResultBean(), ChargeConfigSelectCard.RequestCallback(activity)
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
