/*
 * Dialog button listener whose action is chosen by the type given at construction. Type 0 runs on
 * the bank charge screen: it logs the setting status and checks biometric status. Any other type
 * runs on the top page and starts an unlink request for the current bank charge context, and the
 * outcome goes to UnlinkResultHandler through an ActivityResultCallback.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import app.edy.request.EdyOnlineRequests
import app.click.topmenu.UnlinkResultHandler
import jp.belvevio.edyapp.android.common.network.servers.gateway.ActivityResultCallback
import jp.belvevio.edyapp.android.view.charge.BankCharge
import jp.belvevio.edyapp.android.view.top.TopPage
import java.io.Serializable

class ChargeDialogListener(private val type: Int ): SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(fragment: FragmentActivity, di: DialogInterface) {
        when(type){
            0 -> {
                // Unchecked casts: in this branch the host must be BankCharge, and in the other
                // branch it must be TopPage, or ClassCastException is thrown.
                val bankCharge = (fragment as BankCharge)
                val bankChargeViewModel = bankCharge.chargeViewModel
                ChargeViewModel.logNonSettingStatus(bankCharge, "charge_er_setting")
                val userAuthViewModel = bankChargeViewModel.userAuthorizationViewModel
                userAuthViewModel.checkBiometricStatus()
            }
            else -> {
                val topPage = fragment as TopPage
                val topPageViewModel = topPage.viewModel
                // A new BankChargeHandler is created from the top page view model on each click.
                val bankChargeHandler = topPageViewModel.BankChargeHandler()
                // With no current context the click does nothing: no progress dialog is shown and
                // no request is sent.
                if (bankChargeHandler.currentContext() != null) {
                    val currentContext = bankChargeHandler.currentContext()
                    // The issued parameter's label is sent as the Edy number and its name as the
                    // card ID.
                    val edyNumber = currentContext!!.issuedParam.label
                    val cardId = currentContext.issuedParam.name
                    // Progress is shown before the request starts. The third argument of
                    // ActivityResultCallback is null.
                    topPage.showProgressDialog()
                    val resultCallback = ActivityResultCallback(
                        topPage,
                        UnlinkResultHandler(bankChargeHandler, topPage, currentContext),
                        null
                    )
                    EdyOnlineRequests.unlink(topPage, resultCallback, edyNumber, cardId)
                }
            }
        }
    }
}
