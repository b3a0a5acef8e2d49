package app.listener

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.auth3.UserAuthorizationViewModel
import app.dialog2.TypedDialogClickListener

/**
 * The "sign in with another ID" button of an error dialog: signs the member out, so that the next
 * authorization asks for an ID again. The sign-in state is the host activity's
 * UserAuthorizationViewModel (the one its screen wired up). [kind] names the screen that showed the
 * dialog (2: the online-account screen RppTransparentActivity).
 */
class DialogListener(val kind: Int) : TypedDialogClickListener<FragmentActivity>, java.io.Serializable {
    override fun onAction(activity: FragmentActivity, dialog: DialogInterface) {
        ViewModelProvider(activity).get(UserAuthorizationViewModel::class.java).logout(null)
    }
}
