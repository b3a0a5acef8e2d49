/*
 * Dialog button listener that resumes a charge from the context held by a new
 * RakutenIdChargeHandler from the view model. A card whose label is registered goes straight to
 * charge method selection, and otherwise a card token flow runs first.
 */
package app.click.topmenu

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.charge.NfcUtils
import app.charge2.CardTokenSelector
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.top.TopPage
import java.io.Serializable
import java.lang.ref.WeakReference

class ChargeDialogListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        val topPage = activity as TopPage
        val handler = topPage.viewModel.RakutenIdChargeHandler()
        val params = handler.currentContext()
        // With no current context the click does nothing.
        if (params != null) {
            val issuedParam = params.issuedParam
            val idToken = params.idToken
            val exchangeToken = params.exchangeToken
            val raCookie = params.raCookie
            if (NfcUtils.isCardRegistered(issuedParam.label)) {
                TopPageViewModel.ChargeNavigation.startSelectChargeMethod(
                    topPage,
                    issuedParam,
                    params.getChargeMethodResultBean
                )
            } else {
                // The loading dialog is shown before the token flow starts.
                topPage.showLoadingDialog()
                // The listener holds the page only through a WeakReference, so a pending token
                // flow does not keep the activity from being garbage collected.
                val callback = handler.CardTokenListener(
                    WeakReference(topPage),
                    issuedParam
                )
                CardTokenSelector.startCardTokenFlow(
                    topPage,
                    issuedParam,
                    idToken,
                    exchangeToken,
                    raCookie,
                    callback
                )
            }
        }
    }
}
