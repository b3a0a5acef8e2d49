package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogDismissListener
import toppage.TopPageParams
import jp.belvevio.edyapp.android.view.charge.BankCharge
import jp.belvevio.edyapp.android.view.top.TopPage
import java.io.Serializable

class BankChargeTopPageListener(bankCharge: BankCharge): SerializableDialogDismissListener, Serializable {
    /**
     * The top page is started from the dialog's current BankCharge host with
     * default transition parameters.
     */
    override fun onDismiss(fragment: FragmentActivity, di: DialogInterface) {
        val host = fragment as? BankCharge ?: return
        TopPage.startTopPage(host, TopPageParams.TopPageTransition(), false)
    }
}
