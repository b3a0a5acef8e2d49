/*
 * Callback that ignores the data it receives and always shows the AppError given at construction,
 * through the bank auto-charge setting handler on the top page.
 */
package app.click.topmenu

import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.top.TopPage
import app.error.AppError

class CheckBalanceAction(private val balanceAction: TopPageViewModel.BankAutoChargeSettingHandler,
                         private val topPage: TopPage,
                         private val registrationData: AppError): (DataWithError<*>) -> Unit {
    override fun invoke(data: DataWithError<*>) {
        balanceAction.showError(topPage, registrationData)
    }
}
