/*
 * Handles the Edy online unlink response. The progress dialog is dismissed first on both paths. On
 * success a completion toast is shown and charge method selection restarts from the stored
 * operation context; on failure the result is converted to an AppError and shown through
 * ErrorNavigator.
 */
package app.click.topmenu

import app.charge.ErrorNavigator
import app.click.topmenu.TopPageViewModel.BankChargeOperationContext
import app.click.topmenu.TopPageViewModel.BankChargeHandler
import app.click.topmenu.TopPageViewModel.ChargeNavigation
import app.dialog.ProgressDialogFragment
import app.util2.ToastHelper
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineUnlinkRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineUnlinkResultBean
import jp.belvevio.edyapp.android.view.top.TopPage

/**
 * Uses two pages: currentPage from the callback for the toast and errors, and the topPage
 * captured at construction for navigation.
 */
class UnlinkResultHandler(
    handler: BankChargeHandler,
    private val topPage: TopPage,
    private val info: BankChargeOperationContext
) : (
    @ParameterName(name = "currentPage") TopPage,
    @ParameterName(name = "req") EdyOnlineUnlinkRequestBean?,
    @ParameterName(name = "res") RawDataWithError<EdyOnlineUnlinkResultBean>
) -> Unit {
    override fun invoke(
        currentPage: TopPage,
        req: EdyOnlineUnlinkRequestBean?,
        res: RawDataWithError<EdyOnlineUnlinkResultBean>
    ) {
        ProgressDialogFragment.dismissIfShowing(currentPage)
        // Success is judged only by the response carrying data.
        if (res.data != null) {
            val message = currentPage.getString(R.string.common_edyonline_unlink_complete_message)
            ToastHelper.showToast(currentPage, message)
            // The issued parameter and the charge method result come from the context captured at
            // construction, not from the response.
            val issued = info.issuedParam
            ChargeNavigation.startSelectChargeMethod(
                this.topPage,
                issued,
                info.getChargeMethodResultBean
            )
        } else {
            // toAppError builds the error from the failed result against the current page.
            val error = res.toAppError(currentPage)
            ErrorNavigator.showError(currentPage, error, null, true)
        }
    }
}
