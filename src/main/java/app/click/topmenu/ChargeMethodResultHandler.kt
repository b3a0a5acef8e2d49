package app.click.topmenu

import app.charge.ErrorNavigator
import app.model2.BaseRecord
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetChargeMethodRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import jp.belvevio.edyapp.android.view.top.TopPage

class ChargeMethodResultHandler(private val handler: TopPageViewModel.SelectChargeSettingHandler,
                                private val viewModel: TopPageViewModel,
                                private val topPage: TopPage,
                                private val request: BaseRecord
): (TopPage, ChargeGetChargeMethodRequestBean?, RawDataWithError<*>) -> Unit {
    /**
     * A non-null result bean starts charge-setting selection with the stored request and the
     * constructor's topPage. Null data shows the error on page, with retry on network errors.
     */
    override fun invoke(page: TopPage, requestBean: ChargeGetChargeMethodRequestBean?, data: RawDataWithError<*>) {
        (data.data as ChargeGetChargeMethodResultBean?)?.let {
            handler.startSelectChargeSetting(request, it, topPage)
        }?: ErrorNavigator.showError(page, data.toAppError(page), null, true)
    }
}
