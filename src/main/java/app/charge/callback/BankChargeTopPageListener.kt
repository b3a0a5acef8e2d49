package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogDismissListener
import toppage.TopPageParams
import jp.belvevio.edyapp.android.view.charge.BankCharge
import jp.belvevio.edyapp.android.view.top.TopPage
import java.io.Serializable

class BankChargeTopPageListener(private val bankCharge: BankCharge): SerializableDialogDismissListener, Serializable {
    /**
     * The dialog's host is ignored. The top page is started from the stored bankCharge with
     * default transition parameters.
     */
    override fun onDismiss2(fragment: FragmentActivity, di: DialogInterface) {
        TopPage.startTopPage(bankCharge, TopPageParams.TopPageTransition(), false)
    }
}
