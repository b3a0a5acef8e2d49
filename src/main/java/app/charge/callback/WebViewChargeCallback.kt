/*
 * Reacts to whether authentication is required by showing the charge confirmation dialog on the
 * web view. A false value does nothing.
 */
package app.charge.callback

import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeCustomWebView
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel

class WebViewChargeCallback(
    private val charge: EdyToCashChargeViewModel,
    private val webView: EdyToCashChargeCustomWebView
) : (Boolean) -> Unit {
    override fun invoke(requireAuthentication: Boolean) {
        if (requireAuthentication) {
            EdyToCashChargeViewModel.showConfirmDialog(charge, webView)
        }
    }
}
