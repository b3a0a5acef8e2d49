/*
 * Turns a one-argument callback into showing a fixed error: the AppError and TopPage captured at
 * construction go to the owner's showError, and the incoming data is ignored.
 */
package app.click.topmenu

import app.click.topmenu.TopPageViewModel.BankChargeSettingHandler
import app.error.AppError
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.top.TopPage

class AuthErrorHandler(
    private val owner: BankChargeSettingHandler,
    private val topPage: TopPage,
    private val error: AppError
) : Function1<DataWithError<*>, Unit> {
    override fun invoke(it: DataWithError<*>) {
        owner.showError(topPage, error)
    }
}
