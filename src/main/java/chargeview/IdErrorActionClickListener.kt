package chargeview

import android.app.Activity
import android.view.View
import jp.belvevio.edyapp.android.view.top.TopPage
import toppage.TopPageParams

/**
 * The member-ID blacklist screen's action button: back to the top page, closing the error screen
 * so that it is not left behind the top page.
 */
class IdErrorActionClickListener(private val errorScreen: Activity) : View.OnClickListener {
    override fun onClick(v: View) {
        TopPage.startTopPage(errorScreen, TopPageParams.TopPageTransition(), false)
        errorScreen.finish()
    }
}
