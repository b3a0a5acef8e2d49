/*
 * Handles the response to a charge-method request. The progress dialog is closed first. A non-null
 * result then opens the bank account settings screen with a new BankChargeState. A null result is
 * converted to an AppError and shown.
 */
package app.click.topmenu

import app.charge.ErrorNavigator
import charge.state.ChargeState.BankChargeState
import app.click.topmenu.TopPageViewModel.BankChargeSettingHandler
import app.dialog.ProgressDialogFragment
import app.model2.BaseRecord
import app.model2.ExtendedRecord
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetChargeMethodRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigBankAccountInfo
import jp.belvevio.edyapp.android.view.top.TopPage

class BankChargeMethodResultHandler(
    owner: BankChargeSettingHandler,
    private val issuedParam: ExtendedRecord,
    private val idToken: String
) : Function3<TopPage, ChargeGetChargeMethodRequestBean?, RawDataWithError<*>, Unit> {
    override fun invoke(topPage: TopPage, request: ChargeGetChargeMethodRequestBean?, resultWithError: RawDataWithError<*>) {
        // Closed before either branch, so neither the next screen nor the error dialog opens over
        // the progress spinner.
        ProgressDialogFragment.dismissIfShowing(topPage)
        val chargeResultBean = resultWithError.data as ChargeGetChargeMethodResultBean?
        if (chargeResultBean != null) {
            val bankChargeInfo = chargeResultBean.bankChargeInfo
            val state = BankChargeState()
            // The copy from issuedParam happens first, so the fields assigned on the following
            // lines keep their values instead of being overwritten by it.
            BaseRecord.copyFrom(issuedParam, state)
            state.bankChargeInfo = bankChargeInfo
            state.confirmed = true
            state.bankName = idToken
            ChargeConfigBankAccountInfo.start(topPage, state)
        } else {
            ErrorNavigator.showError(topPage, resultWithError.toAppError(topPage), null, true)
        }
    }

}
