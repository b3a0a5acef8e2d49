/*
 * Serializable button listener whose click does nothing. CardRegistrationResultHandler attaches it
 * to the OK button of its not-registered error dialog.
 */
package app.start.cardcheck

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.start.Start
import java.io.Serializable

class EmptyDialogListener : SerializableDialogButtonListener<Start>, Serializable {

    override fun onButtonClick(parent: Start, dialog: DialogInterface) {
        // 何もしない
    }

}
