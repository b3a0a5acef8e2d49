package gift

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonClickListener
import jp.belvevio.edyapp.android.view.gift.GiftListFragmentViewModel

/**
 * Button of the sign-in error dialog of the gift list: closes it and takes the progress bar down.
 * The view model is not kept when the dialog's parameters are saved.
 */
class GiftListErrorListener(@Transient private val model: GiftListFragmentViewModel?) :
    SerializableDialogButtonClickListener {

    override fun onButtonClick(fragment: FragmentActivity, dialog: DialogInterface, buttonId: Int) {
        model?.progressBarVisibility?.value = false
        dialog.dismiss()
    }
}
