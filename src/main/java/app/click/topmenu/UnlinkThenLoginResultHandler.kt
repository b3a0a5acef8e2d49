/*
 * Handles the result of an unlink request. Success starts a new login tagged
 * BANK_CHARGE_SETTING_LOGIN with progress shown, and failure shows the converted error.
 */
package app.click.topmenu

import app.charge.ErrorNavigator
import app.click.topmenu.TopPageViewModel.UserAuthOperation
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineUnlinkRequestBean
import jp.belvevio.edyapp.android.view.top.TopPage

class UnlinkThenLoginResultHandler : Function3<TopPage, EdyOnlineUnlinkRequestBean?, RawDataWithError<*>, Unit> {
    override fun invoke(topPage: TopPage, request: EdyOnlineUnlinkRequestBean?, resultWithError: RawDataWithError<*>) {
        if (resultWithError.isSuccess()) {
            val viewModel = topPage.viewModel
            // LoginStateResultHandler leaves this operation unchanged, so this login's result is
            // not resumed there.
            viewModel.startUserAuthorization(topPage, UserAuthOperation.BANK_CHARGE_SETTING_LOGIN, showProgress = true)
        } else {
            val error = resultWithError.toAppError(topPage)
            ErrorNavigator.showError(topPage, error, null, true)
        }
    }

    /**
     * The handler holds no state, so one shared instance serves every callback.
     */
    companion object {
        val instance: UnlinkThenLoginResultHandler get() = INSTANCE
        private val INSTANCE = UnlinkThenLoginResultHandler()
    }
}
