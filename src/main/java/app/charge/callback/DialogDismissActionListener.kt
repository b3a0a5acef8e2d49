package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogDismissListener
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel
import jp.belvevio.edyapp.android.view.tutorial.Tutorial
import app.tutorial.TutorialActions
import java.io.Serializable

class DialogDismissActionListener(private val target: Any, private val caseIndex: Int) :
    SerializableDialogDismissListener, Serializable {

    override fun onDismiss(fragmentActivity: FragmentActivity, dialog: DialogInterface) {
        // Case 0 needs an EdyToCashChargeViewModel target, and any other index needs
        // TutorialActions. A mismatch throws on dismiss, and a non-Tutorial activity does nothing.
        when (caseIndex) {
            0 -> {
                val viewModel = target as EdyToCashChargeViewModel
                EdyToCashChargeViewModel.authenticate(viewModel, false, 7)
            }

            else -> {
                val viewModel = target as TutorialActions
                (fragmentActivity as? Tutorial)?.let { viewModel.handleAuthResult(it, true) }
            }
        }
    }
}
