/*
 * Handles a click on the blacklisted-user error screen by opening the top page with a default
 * transition, then closing that error activity.
 */
package app.charge.callback

import android.view.View
import jp.belvevio.edyapp.android.view.charge.BlackListUserErrorRakutenId
import jp.belvevio.edyapp.android.view.top.TopPage
import toppage.TopPageParams

class BlackListErrorClickListener(
        private val activity: BlackListUserErrorRakutenId
) : View.OnClickListener {

    override fun onClick(v: View) {
        TopPage.startTopPage(activity, TopPageParams.TopPageTransition(), false)
        activity.finish()
    }
}
