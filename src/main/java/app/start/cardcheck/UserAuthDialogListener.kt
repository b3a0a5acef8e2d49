/*
 * Dismiss listener that restarts user authorization when the dialog's parent is the Start
 * activity. A null parent or any other parent makes it do nothing.
 */
package app.start.cardcheck

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogDismissListener
import jp.belvevio.edyapp.android.view.start.Start
import java.io.Serializable

/**
 * ユーザー認証をやり直す。
 */
class UserAuthDialogListener : SerializableDialogDismissListener, Serializable {

    override fun onDismiss(parent: FragmentActivity?, dialog: DialogInterface?) {
        (parent as? Start)?.let {
            StartFlowController(it.startViewModel).startUserAuthorization(it)
        }
    }

}
