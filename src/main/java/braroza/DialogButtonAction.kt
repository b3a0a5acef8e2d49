/*
 * Dismiss action for error dialogs that is Serializable, so it can be kept with the dialog's
 * arguments. Its untyped target has to match the kind, because onDismiss casts it without a check
 * and a mismatch throws ClassCastException. ChargeConfigUnsetViewModel creates it with kind 0.
 */
package braroza

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogDismissListener
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigUnset
import jp.belvevio.edyapp.android.view.start.Start
import jp.belvevio.edyapp.android.view.top.TopPage
import app.start.cardcheck.StartFlowController
import toppage.TopPageParams as TopPageRequest
import java.io.Serializable

// kind 0: target is a ChargeConfigUnset to leave for the top page; otherwise target is a StartFlowController
class DialogButtonAction(@JvmField val target: Any, @JvmField val kind: Int) : SerializableDialogDismissListener, Serializable {
    override fun onDismiss(activity: FragmentActivity?, di: DialogInterface?) {
        when(kind) {
            0 -> {
                val unset = target as ChargeConfigUnset
                // The top page is launched from the still-live screen, and only after that is the
                // screen finished.
                TopPage.launch(unset, TopPageRequest.TopPageTransition(), false)
                unset.finish()
            }
            else -> {
                val controller = target as StartFlowController
                // Any kind other than 0 acts only when the dismissing activity is a Start; for
                // null or any other activity the dismissal does nothing.
                val start = if (activity is Start) {
                    activity
                }
                else {
                    null
                }
                if (start != null) {
                    controller.checkUserAuthorization(start, true)
                }
            }
        }
    }
}
