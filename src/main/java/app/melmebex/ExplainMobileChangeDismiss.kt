/*
 * When the dialog action fires, the host is cast to ExplainMobileChange and its authorization view
 * model logs out with a null callback.
 */
package app.melmebex

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.TypedDialogClickListener
import jp.belvevio.edyapp.android.view.melmebex.ExplainMobileChange

class ExplainMobileChangeDismiss : TypedDialogClickListener<FragmentActivity> {

    override fun onAction(fragment: FragmentActivity, dialog: DialogInterface) {
        (fragment as ExplainMobileChange).viewModel.userAuthorizationViewModel.logout(null)
    }
}
