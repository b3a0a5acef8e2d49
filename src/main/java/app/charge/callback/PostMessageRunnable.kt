/*
 * Runnable that calls window.postMessage with the given data inside the resize-handling web view
 * when it runs.
 */
package app.charge.callback

import jp.belvevio.edyapp.android.common.view.ResizeHandleWebView
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeCustomWebView

class PostMessageRunnable(
    private val webView: EdyToCashChargeCustomWebView,
    private val resizeWebView: ResizeHandleWebView,
    private val dataString: String): Runnable{
    override fun run() {
        // dataString is inserted verbatim into the script, so it must already be a valid
        // JavaScript expression. The null callback means the evaluation result is not received.
        resizeWebView.evaluateJavascript("window.postMessage($dataString);", null)
    }
}
