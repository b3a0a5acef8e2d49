/*
 * Dialog listener that logs the user out through the top page's user authorization view model,
 * passing null.
 */
package app.click.topmenu

import android.content.DialogInterface
import app.dialog2.TypedDialogClickListener
import jp.belvevio.edyapp.android.view.top.TopPage

class UserAuthClickListener : TypedDialogClickListener<TopPage> {
    override fun onAction(topPage: TopPage, dialogInterface: DialogInterface) {
        topPage.viewModel.userAuthorizationViewModel.logout(null)
    }
}
