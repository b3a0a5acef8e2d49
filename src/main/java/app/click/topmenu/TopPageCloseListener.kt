/*
 * Dialog button listener that restarts the top page. It holds no state, and the cast throws unless
 * the dialog's activity is a TopPage.
 */
package app.click.topmenu

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.top.TopPage
import java.io.Serializable

class TopPageCloseListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        (activity as TopPage).restartTopPage()
    }
}
