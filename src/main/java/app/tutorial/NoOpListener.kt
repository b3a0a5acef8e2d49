/*
 * Button listener that does nothing when clicked; CardRegistrationCallback uses it as the positive
 * button of the not-registered dialog.
 */
package app.tutorial

import android.content.DialogInterface
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.tutorial.Tutorial

internal class NoOpListener : SerializableDialogButtonListener<Tutorial>, Serializable {

    override fun onButtonClick(activity: Tutorial, dialog: DialogInterface) {
        // 何もしない
    }
}
