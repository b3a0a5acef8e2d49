/*
 * Opens the application status page on a tap: the URL comes from a string resource and is handed
 * to UrlLauncher with the menu as context.
 */
package mynumber.menu

import android.view.View
import app.charge.UrlLauncher
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.view.mynumberpoint.LocalGovernmentMyNumberPointApplicationStatusMenu

/**
 * OnClickListener for application status button.
 */
class ApplicationStatusClickListener(
    private val menu: LocalGovernmentMyNumberPointApplicationStatusMenu
) : View.OnClickListener {

    override fun onClick(v: View) {
        val url = menu.getString(R.string.local_government_mynumber_application_status_url)
        UrlLauncher.openUrlWithDialog(menu, url, null)
    }
}
