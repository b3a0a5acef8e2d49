package chargedialog

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.top.TopPage

/**
 * Retry button of the member credit card auto-charge error dialog on TopPage: shows the loading
 * dialog and runs the check again, registering My Page when needed. The host must be TopPage.
 */
class ChargeDialogHandlers : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        val topPage = activity as TopPage
        topPage.showLoadingDialog()
        topPage.viewModel.RakutenCreditCardAutoChargeHandler().checkRakutenCreditCardAutoCharge(topPage, true)
    }
}
