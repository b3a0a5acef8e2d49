/*
 * Shows the view model's error dialog on the web view each time true is observed; false does
 * nothing, and null throws NullPointerException at the !! check.
 */
package app.charge.callback

import jp.belvevio.edyapp.android.view.charge.PointChargeCustomWebView
import jp.belvevio.edyapp.android.view.charge.PointChargeViewModel

class PointChargeViewObserver(
    private val viewModel: PointChargeViewModel,
    private val webView: PointChargeCustomWebView
) : (Boolean?) -> Unit {

    override fun invoke(it: Boolean?) {
        if (it!!) {
            PointChargeViewModel.showErrorDialog(viewModel, webView)
        }
    }
}
