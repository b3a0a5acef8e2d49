/*
 * Returns the user to the top page when a dialog over the web view charge screen is dismissed. The
 * dialog code calls onDismiss with its current host, and the listener is Serializable as well as a
 * dismiss listener.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogDismissListener
import toppage.TopPageParams
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeCustomWebView
import jp.belvevio.edyapp.android.view.top.TopPage
import java.io.Serializable

class ActivityTopPageListener(activity: EdyToCashChargeCustomWebView): SerializableDialogDismissListener, Serializable {
    @Transient private val activity: FragmentActivity = activity

    /**
     * Behaves like BankChargeTopPageListener for the web view screen. It starts from the dialog's
     * host activity.
     */
    override fun onDismiss(fragment: FragmentActivity, di: DialogInterface) {
        // Starts the top page with a fresh default TopPageTransition and false as the third
        // argument, and takes the host from the callback argument rather than from any stored
        // field.
        TopPage.startTopPage(fragment, TopPageParams.TopPageTransition(), false)
    }
}
