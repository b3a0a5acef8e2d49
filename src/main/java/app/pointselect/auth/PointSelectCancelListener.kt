package app.pointselect.auth

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.TypedDialogClickListener
import jp.belvevio.edyapp.android.view.point.PointSelect

/**
 * PointSelect
 */
// the button listener for the cancel button on the confirm dialog that pops up after
// communication errors with the my page service
internal class PointSelectCancelListener
    : TypedDialogClickListener<FragmentActivity> {
    // Cancel logs the user out instead of retrying. The cast requires PointSelect as the host
    // activity.
    override fun onAction(activity: FragmentActivity, dialog: DialogInterface) {
        val select = activity as PointSelect
        select.viewModel.userAuthorizationViewModel.logout(null)
    }
}
