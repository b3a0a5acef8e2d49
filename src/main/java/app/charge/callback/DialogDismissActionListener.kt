package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogDismissListener
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeCustomWebView
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel
import jp.belvevio.edyapp.android.view.tutorial.Tutorial
import app.tutorial.TutorialActions
import java.io.Serializable

class DialogDismissActionListener(private val caseIndex: Int) :
    SerializableDialogDismissListener, Serializable {

    override fun onDismiss(fragmentActivity: FragmentActivity, dialog: DialogInterface) {
        // Case 0 takes the view model of the EdyToCashChargeCustomWebView it is dismissed on, and
        // any other index the Tutorial's; a non-Tutorial activity does nothing.
        when (caseIndex) {
            0 -> {
                val viewModel = (fragmentActivity as EdyToCashChargeCustomWebView).edyToCashChargeViewModel
                EdyToCashChargeViewModel.authenticate(viewModel, false, 7)
            }

            else -> {
                (fragmentActivity as? Tutorial)?.let { TutorialActions(it.viewModel).handleAuthResult(it, true) }
            }
        }
    }
}
