/*
 * On dialog dismissal, returns to the top page with a default TopPageTransition and false as the
 * third argument.
 */
package app.autocharge2

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogDismissListener
import toppage.TopPageParams
import java.io.Serializable
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting
import jp.belvevio.edyapp.android.view.top.TopPage

class AutoChargeDetailDialogListener(
    @Transient val autoChargeSetting: AutoChargeSetting
) : SerializableDialogDismissListener, Serializable {
    override fun onDismiss(activity: FragmentActivity?, dialog: DialogInterface?) {
        // Prefers the activity passed to onDismiss when it is an AutoChargeSetting; otherwise it
        // falls back to the screen given at construction.
        TopPage.startTopPage((activity as? AutoChargeSetting) ?: autoChargeSetting, TopPageParams.TopPageTransition(), false)
    }
}
