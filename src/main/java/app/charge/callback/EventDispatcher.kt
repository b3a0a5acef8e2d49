package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.charge2.ChargeErrorDialogs
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.SerializableDialogDismissListener
import app.error.AppError
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.charge.CardRakutenIdCharge
import java.io.Serializable

/**
 * The card member-ID charge screen's counterpart of [RakutenIdAuthResultAction]: run when the
 * logout after an ID mismatch has finished. The callback argument is ignored; the progress dialog
 * is closed and the error given at construction is shown. Closing that dialog shows the support
 * dialog and resets the sign-in session.
 */
class EventDispatcher(private val charge: CardRakutenIdCharge, val result: AppError) : (DataWithError<*>) -> Unit {
    override fun invoke(data: DataWithError<*>) {
        ProgressDialogFragment.dismiss(charge)
        val params = ErrorDialogFactory.create(charge, result)
        params.dismissAction = CloseListener()
        StandardAlertDialogFragment.showDialog(charge, params)
    }

    /** Like [ChargeDialogCloseListener], for a CardRakutenIdCharge host; any other host is left alone. */
    class CloseListener : SerializableDialogDismissListener, Serializable {
        override fun onDismiss(fragment: FragmentActivity, dialog: DialogInterface) {
            val activity = fragment as? CardRakutenIdCharge ?: return
            ChargeErrorDialogs.showSupportDialog(activity)
            activity.viewModel.userAuthorizationViewModel.clearSession { }
        }
    }
}
