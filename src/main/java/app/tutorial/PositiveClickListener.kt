/*
 * When a dialog is cancelled on the Tutorial screen, logs the user out with isLogout = true.
 * Inside the logout lambda, it then resets the operation and restarts the cookie check through
 * TutorialActions.
 */
package app.tutorial

import android.content.DialogInterface
import app.dialog2.SerializableDialogCancelListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.tutorial.Tutorial

internal class PositiveClickListener : SerializableDialogCancelListener<Tutorial>, Serializable {

    override fun onCancel(activity: Tutorial, dialog: DialogInterface) {
        activity.apply {
            TutorialActions(viewModel).also {
                it.handleAuthResult(this, isLogout = true)
            }
        }
    }
}
