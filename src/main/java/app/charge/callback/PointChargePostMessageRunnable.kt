/*
 * Posts a message into a web view page by running a window.postMessage script.
 */
package app.charge.callback

import jp.belvevio.edyapp.android.common.view.ResizeHandleWebView
import jp.belvevio.edyapp.android.view.charge.PointChargeCustomWebView

/**
 * ポストメッセージを実行
 */
class PointChargePostMessageRunnable(
    private val chargeWebView: PointChargeCustomWebView,
    private val webView: ResizeHandleWebView,
    private val dataString: String
) : Runnable {

    override fun run() {
        // dataString is inserted as raw script text, so it must already be valid JavaScript, such
        // as a JSON literal.
        val script = "window.postMessage($dataString);"
        webView.evaluateJavascript(script, null)
    }
}
