/*
 * Dialog button action that calls TopPageViewModel.ChargeNavigation.startPointSelect for the top
 * page; the cast throws for any other activity.
 */
package app.click.topmenu

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.top.TopPage

class NoticeDialogListener: SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        activity as TopPage
        TopPageViewModel.ChargeNavigation.startPointSelect(activity)
    }
}
