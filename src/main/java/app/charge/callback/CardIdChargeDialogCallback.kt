/*
 * Dismiss listener for a card charge dialog that sends the user to the top page. It is
 * Serializable so a dialog can hold it, and the screen reference is transient, so it is left out
 * of serialization.
 */
package app.charge.callback

import toppage.TopPageParams
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogDismissListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.charge.CardRakutenIdCharge
import jp.belvevio.edyapp.android.view.top.TopPage

class CardIdChargeDialogCallback(
        @Transient private val cardCharge: CardRakutenIdCharge
) : SerializableDialogDismissListener, Serializable {

    override fun onDismiss(fragment: FragmentActivity, which: DialogInterface) {
        TopPage.startTopPage(fragment, TopPageParams.TopPageTransition(), false)
    }
}
