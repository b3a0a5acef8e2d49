/*
 * Dialog click listener that logs the user out through the LeadToSelectChargeMethod page's
 * userAuthorizationViewModel.
 */
package app.autocharge2

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.TypedDialogClickListener
import jp.belvevio.edyapp.android.view.autocharge.LeadToSelectChargeMethod

class CancelAuthListener : TypedDialogClickListener<FragmentActivity> {

    companion object {
        @JvmStatic
        fun joinParts(s1: String, i: Int, s2: String): String {
            // Plain concatenation, e.g. ("a", 3, "b") gives "a3b".
            return s1 + i + s2
        }
    }

    override fun onAction(fragment: FragmentActivity, dialog: DialogInterface) {
        val page = fragment as LeadToSelectChargeMethod
        // null: no callback runs once logout finishes.
        page.viewModel.userAuthorizationViewModel.logout(null)
    }
}
