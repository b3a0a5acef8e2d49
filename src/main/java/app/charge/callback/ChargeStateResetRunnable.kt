/*
 * Returns the point charge web view screen to the top page with no transaction action; it is
 * posted after a click animation.
 */
package app.charge.callback

import toppage.TopPageParams
import jp.belvevio.edyapp.android.view.charge.PointChargeCustomWebView

class ChargeStateResetRunnable(private val webView: PointChargeCustomWebView ) : Runnable {

    override fun run() {
        webView.returnToTopPage(TopPageParams.TopPageTransition.TransactionAction.NOTHING)
    }
}
