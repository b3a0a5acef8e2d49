/*
 * On a tap, logs an analytics selection event, then sets the DEJIKYU server type on the shared
 * menu before starting its status check.
 */
package mynumber.menu

import android.view.View
import app.analytics.params.Analytics
import app.gift2.GiftSearchListSigner
import jp.belvevio.edyapp.android.view.mynumberpoint.LocalGovernmentMyNumberPointApplicationStatusMenu

class DejikyuSelectListener(
    private val menu: LocalGovernmentMyNumberPointApplicationStatusMenu
) : View.OnClickListener {

    override fun onClick(v: View) {
        Analytics.track(
            "[Android_app]maina:jichitai:select",
            "mainapoint_jichitai_kyudeji"
        )
        // Set before startStatusCheck so the menu already holds this server type when the check
        // begins.
        menu.urlType = GiftSearchListSigner.GiftServerType.DEJIKYU
        menu.startStatusCheck()
    }
}
