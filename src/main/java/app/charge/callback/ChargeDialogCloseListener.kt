/*
 * On dismissal, when the host is the charge activity, shows the support dialog and then clears the
 * user session with an empty callback.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.charge2.ChargeErrorDialogs
import app.dialog2.SerializableDialogDismissListener
import jp.belvevio.edyapp.android.view.charge.RakutenIdCharge
import java.io.Serializable

/**
 * ダイアログを閉じた時の処理
 */
class ChargeDialogCloseListener :
    SerializableDialogDismissListener, Serializable {
    override fun onDismiss(activity: FragmentActivity, di: DialogInterface) {
        // The as? cast yields null for any other activity type, and then nothing happens.
        val activity = activity as? RakutenIdCharge

        if (activity != null) {
            ChargeErrorDialogs.showSupportDialog(activity)
            val viewModel = activity.chargeViewModel
            viewModel.userAuthorizationViewModel.clearSession { }
        }
    }
}
