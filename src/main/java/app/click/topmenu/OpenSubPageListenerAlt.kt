/*
 * Behaves the same on click as OpenSubPageListener, restarting the top page with a new
 * TopPageTransition and false; CardRegistrationStatusHandler attaches it to
 * ReturnToTopPageErrorAlt dialogs.
 */
package app.click.topmenu

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.top.TopPage
import toppage.TopPageParams.TopPageTransition

class OpenSubPageListenerAlt : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
        val topPage = activity as TopPage
        TopPage.startTopPage(topPage, TopPageTransition(), false)
    }
}
