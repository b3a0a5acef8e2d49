/*
 * Opens a URL read from a string resource of the bank blacklist error screen, through a dialog,
 * whenever a view is clicked.
 */
package app.charge.callback

import android.view.View
import jp.belvevio.edyapp.android.view.charge.BlackListUserErrorBank
import app.charge.UrlLauncher

class BankErrorClickListener(private val errorScreen: BlackListUserErrorBank) : View.OnClickListener {
    override fun onClick(v: View) {
        UrlLauncher.openUrlWithDialog(errorScreen, errorScreen.getString(2131756525), null)
    }
}
