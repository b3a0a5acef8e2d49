/*
 * When the dialog is dismissed on a Tutorial activity, clears the session (not a logout) and then
 * resets the operation through TutorialActions. A null activity or any other activity type is
 * ignored.
 */
package app.tutorial

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogDismissListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.tutorial.Tutorial

internal class DismissHandler : SerializableDialogDismissListener, Serializable {
    override fun onDismiss(activity: FragmentActivity?, dialog: DialogInterface?) {
        (activity as? Tutorial)?.let { tutorial ->
            TutorialActions(tutorial.viewModel).handleAuthResult(tutorial, isLogout = false)
        }
    }
}
