package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogDismissListener
import jp.belvevio.edyapp.android.view.charge.PointChargeCustomWebView
import toppage.TopPageParams
import java.io.Serializable

/**
 * Closing a cancel error of the point-charge web view returns to the top page from the stored
 * web view, not from the dialog's host.
 */
class LocalizedErrorDismissListener(
    @Transient private val pointCharge: PointChargeCustomWebView
) : SerializableDialogDismissListener, Serializable {
    override fun onDismiss(fragment: FragmentActivity?, dialog: DialogInterface?) {
        ((fragment as? PointChargeCustomWebView) ?: pointCharge).returnToTopPage(TopPageParams.TopPageTransition.TransactionAction.NOTHING)
    }
}
