/*
 * When the dialog is dismissed on a Tutorial activity, replaces the saved operation context with a
 * new one and restarts cookie mediation. These are the same steps as
 * TutorialActions.resetOperation. Null or other activities are ignored.
 */
package app.tutorial

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogDismissListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.tutorial.Tutorial

internal class ResetOperationListener : SerializableDialogDismissListener, Serializable {

    override fun onDismiss(activity: FragmentActivity?, dialog: DialogInterface?) {
        (activity as? Tutorial)?.apply {
            viewModel.operationContext.value = TutorialActions.OperationContext()
            viewModel.userAuthorizationViewModel.startRaCookieMediation(this)
        }
    }
}
