/*
 * When run, closes the web view charge screen with the NOTHING top-page transaction action.
 */
package app.charge.callback

import toppage.TopPageParams
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeCustomWebView

class WebViewResetRunnable(private val webView: EdyToCashChargeCustomWebView): Runnable{
    override fun run() {
        webView.closeWithResult(TopPageParams.TopPageTransition.TransactionAction.NOTHING)
    }
}
