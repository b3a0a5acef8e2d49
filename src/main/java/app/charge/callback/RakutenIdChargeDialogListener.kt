/*
 * Serializable dismiss listener that opens the top page; it depends only on the activity that
 * onDismiss receives, not on any stored state.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogDismissListener
import toppage.TopPageParams.TopPageTransition
import jp.belvevio.edyapp.android.view.charge.RakutenIdCharge
import jp.belvevio.edyapp.android.view.top.TopPage
import java.io.Serializable

class RakutenIdChargeDialogListener(@Transient private val rakutenIdCharge: RakutenIdCharge) :
    SerializableDialogDismissListener, Serializable {
    /**
     * Any dismissal returns to the top page, started from the activity passed in.
     */
    override fun onDismiss(activity: FragmentActivity, di: DialogInterface) {
        TopPage.startTopPage(activity, TopPageTransition(), false)
    }
}
