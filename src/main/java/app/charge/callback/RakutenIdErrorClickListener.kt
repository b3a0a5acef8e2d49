/*
 * Opens a URL from a string resource of the ID blacklist error screen, through a dialog, whenever
 * a view is clicked.
 */
package app.charge.callback

import android.view.View
import jp.belvevio.edyapp.android.view.charge.BlackListUserErrorRakutenId
import app.charge.UrlLauncher

class RakutenIdErrorClickListener(private val errorScreen: BlackListUserErrorRakutenId) : View.OnClickListener {
    override fun onClick(v: View) {
        UrlLauncher.openUrlWithDialog(errorScreen, errorScreen.getString(2131756526), null)
    }
}
