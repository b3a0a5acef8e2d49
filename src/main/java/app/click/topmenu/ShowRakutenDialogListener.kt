/*
 * Dialog button that continues to charge method selection. It uses the issued parameter and charge
 * method result stored in the RakutenCreditCardAutoChargeHandler context.
 */
package app.click.topmenu

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import jp.belvevio.edyapp.android.view.top.TopPage
import java.io.Serializable
import app.dialog2.SerializableDialogButtonListener

class ShowRakutenDialogListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        val topPage = activity as TopPage
        val handler = topPage.viewModel.RakutenCreditCardAutoChargeHandler()
        // A missing context ends the click without navigating or showing anything.
        val params = handler.currentContext() ?: return
        TopPageViewModel.ChargeNavigation.startSelectChargeMethod(
            topPage,
            params.issuedParam,
            params.getChargeMethodResultBean
        )
    }
}
