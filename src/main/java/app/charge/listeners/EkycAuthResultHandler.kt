package app.charge.listeners

import app.auth.request.InvalidRequestException
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.RcashEkycGetEkycAuthRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean
import app.model2.BaseRecord
import charge.state.ChargeState
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigBankAccountInfo
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod

/**
 * Result of the eKYC status request sent after the bank's online auth or link on the charge method
 * screen. Once the server has answered, the account screen opens with the card and its bank charge
 * information; it takes its own sign-in cookie when it sets the method, so the id token and cookie
 * given here go no further. A failure is shown in a dialog.
 */
class EkycAuthResultHandler(
    private val edyNo: String,
    private val idm: String,
    private val idToken: String,
    private val raCookie: String
) : (SelectChargeMethod, RcashEkycGetEkycAuthRequestBean, RawDataWithError<RcashEkycGetEkycAuthResultBean>) -> Unit {

    override fun invoke(
        screen: SelectChargeMethod,
        request: RcashEkycGetEkycAuthRequestBean,
        result: RawDataWithError<RcashEkycGetEkycAuthResultBean>
    ) {
        if (result.data != null) {
            ProgressDialogFragment.dismissIfShowing(screen)
            val state = ChargeState.BankChargeState()
            BaseRecord.copyFrom(screen.model.detail, state)
            state.bankChargeInfo = screen.model.detail.bankChargeInfo
            state.count = 0
            state.bankName = screen.model.name
            ChargeConfigBankAccountInfo.start(screen, state)
            return
        }
        ProgressDialogFragment.dismissIfShowing(screen)
        val appError = result.toAppError(screen.applicationContext)
        // A refused request (InvalidRequestException) ends here without a dialog.
        if (appError.cause is InvalidRequestException) return
        StandardAlertDialogFragment.showDialog(screen, ErrorDialogFactory.create(screen.applicationContext, appError))
    }
}
