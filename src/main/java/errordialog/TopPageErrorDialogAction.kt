/*
 * Serializable dialog button listener that calls TopPage.markRestartNeeded, then opens a fixed
 * string resource through UrlLauncher.openUrlWithDialog.
 */
package errordialog

import android.content.DialogInterface

import androidx.fragment.app.FragmentActivity

import app.charge.UrlLauncher
import app.dialog2.SerializableDialogButtonClickListener as SerializableDialogButtonListener

import java.io.Serializable

import jp.belvevio.edyapp.android.view.top.TopPage

class TopPageErrorDialogAction : SerializableDialogButtonListener, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface, which: Int) {
        // The flag is set before the resource is read and the launcher runs.
        TopPage.markRestartNeeded()
        val url = activity.getString(2131756522)
        UrlLauncher.openUrlWithDialog(activity, url, null)
    }
}
