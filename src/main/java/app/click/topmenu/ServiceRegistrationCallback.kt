/*
 * Callback that ignores the data it receives and always shows the AppError given at construction,
 * through the select charge setting handler on the top page.
 */
package app.click.topmenu

import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.top.TopPage
import app.error.AppError

class ServiceRegistrationCallback(private val registrationActions: TopPageViewModel.SelectChargeSettingHandler,
                                  private val topPage: TopPage,
                                  private val registrationData: AppError): (DataWithError<*>) -> Unit {
    override fun invoke(data: DataWithError<*>) {
        registrationActions.showError(topPage, registrationData)
    }
}
