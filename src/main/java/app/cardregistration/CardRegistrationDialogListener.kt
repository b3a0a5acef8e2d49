/*
 * Handles a dialog button click by opening the top page with a transition and closing the current
 * activity.
 */
package app.cardregistration

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonClickListener
import toppage.TopPageParams
import java.io.Serializable
import jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationViewModel
import jp.belvevio.edyapp.android.view.top.TopPage

class CardRegistrationDialogListener(val viewModel: CardRegistrationViewModel) : SerializableDialogButtonClickListener, Serializable {

  override fun onButtonClick(activity: FragmentActivity?, dialog: DialogInterface?, which: Int) {
    // The activity must be present; a null one throws NullPointerException here.
    val fragmentActivity = activity!!
    // The dialog and which arguments are ignored, so every button does the same thing.
    TopPage.start(fragmentActivity, TopPageParams.TopPageTransition(), false)
    // Finishing after the start call leaves the top page in front.
    fragmentActivity.finish()
  }
}
