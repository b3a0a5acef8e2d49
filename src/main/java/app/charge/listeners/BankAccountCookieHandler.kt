package app.charge.listeners

import android.os.AsyncTask
import app.auth.request.InvalidRequestException
import app.charge.callback.ChargeAuthViewModel
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.errordialog.ErrorDialogFactory
import edy.net.request.ApiAsyncTask
import edy.net.request.ApiRequestExecutor
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigBankAccountInfo
import payment.model.ChargeSetting

/**
 * Sign-in result of the bank account screen: once signed in, bank charge is set as the card's
 * charge method, for the account chosen on the screen (none when a new account is to be
 * registered). ChargeSetChargeMethodCallback takes the answer; a failed sign-in is shown.
 */
class BankAccountCookieHandler(
    private val viewModel: ChargeAuthViewModel,
    private val activity: ChargeConfigBankAccountInfo
) : (RawDataWithError<String?>) -> Unit {

    override fun invoke(result: RawDataWithError<String?>) {
        if (activity.isFinishing) return
        if (result.data == null) {
            ProgressDialogFragment.dismissIfShowing(activity)
            val appError = result.toAppError(activity.applicationContext)
            // A refused request (InvalidRequestException) ends here without a dialog.
            if (appError.cause is InvalidRequestException) return
            StandardAlertDialogFragment.showDialog(activity, ErrorDialogFactory.create(activity.applicationContext, appError))
            return
        }
        val config = activity.chargeConfigModel
        val bankCharge = config.bankCharge
        // The state carries the Edy number as its label and the card's IDm as its name; the
        // request takes the IDm first.
        val request = ChargeSetChargeMethodRequestBean(
            activity.applicationContext, bankCharge.name, bankCharge.label, ChargeSetting.BANK_CHARGE, false
        )
        request.setPaymentWayId(config.bankAccountId)
        val authViewModel = viewModel.userAuthorizationViewModel
        request.setIdToken(authViewModel.currentIdToken()?.toString())
        request.setExchangeToken(authViewModel.exchangeTokenData.value?.data?.value)
        ApiAsyncTask(
            activity.applicationContext, request,
            ApiTransformer<ChargeSetChargeMethodRequestBean, ChargeSetChargeMethodResultBean>()
                as ApiRequestExecutor.RequestSpec<ChargeSetChargeMethodRequestBean, ChargeSetChargeMethodResultBean>,
            ChargeSetChargeMethodResultBean(),
            ChargeConfigBankAccountInfo.ChargeSetChargeMethodCallback(activity, config.accountInfo, config.bankAccountId)
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
