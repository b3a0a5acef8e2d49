/*
 * Starts the bank charge screen once the eKYC check lets charging proceed. launchFlow reads the
 * BankChargeHandler's current context, copies its charge method details, app flags and the login
 * token into a TransferRecord, and starts BankCharge for a result with that record as the
 * transition extra.
 */
package app.click.topmenu

import android.content.Intent
import app.charge.AppPrefs
import app.charge2.ChargeErrorDialogs
import app.click.topmenu.TopPageViewModel.BankChargeHandler
import app.click.topmenu.TopPageViewModel.ChargeFlowCallback
import app.dialog.ProgressDialogFragment
import app.model4.TransferHistory
import java.io.Serializable
import jp.belvevio.edyapp.android.view.charge.BankCharge
import jp.belvevio.edyapp.android.view.top.TopPage
import payment.model.ChargeSetting

class BankChargeLauncher(val info: BankChargeHandler) : ChargeFlowCallback, Serializable {
    override fun launchFlow(topPage: TopPage, noCache: Boolean) {
        ProgressDialogFragment.dismissIfShowing(topPage)

        // When there is no current context, nothing is launched, even though the progress dialog
        // has already been dismissed.
        info.currentContext()?.let { context ->
            val issued = context.issuedParam
            // The stored preference must hold a Boolean, or the cast throws.
            val canceled = AppPrefs.PrefKey.APPLICATION_UPDATED_FLAG.getValue(topPage) as Boolean
            val methodResult = context.getChargeMethodResultBean
            val bankInfo = methodResult.bankChargeInfo
            val limit = bankInfo.limitChargeAmt
            val finished = methodResult.chargeMethodType == ChargeSetting.NO_CHARGE_SETTING
            val hidden = topPage.intent.getBooleanExtra("EXTRA_PARAM_KEY_IS_NEED_AC_SET", false)

            val token = topPage.viewModel.userAuthorizationViewModel.currentIdToken()
            val record = TransferHistory.TransferRecord(token?.c())

            val account = ChargeErrorDialogs.findRegisteredBank(bankInfo)
            record.detail = account
            record.count = limit
            record.header = issued
            // The request code below is read back through record.header, which is issued, so it is
            // the count set on this line.
            issued.count = 1003
            record.cancelable = canceled
            record.confirmed = finished
            record.finished = context.isBeginner
            record.hidden = hidden
            // When AuthResultHandler is the caller, noCache carries its hasGrace value.
            record.visible = noCache

            topPage.startActivityForResult(
                Intent(topPage, BankCharge::class.java).putExtra(
                    "TRANSITION_PARAMETER",
                    record
                ),
                record.header.count
            )
        }
    }
}
