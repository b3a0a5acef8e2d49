/*
 * Adapts a four-argument card-info callback into a call on the view model's loginSession. That
 * call starts the card info flow with the captured token and listener plus the received result.
 */
package app.click.topmenu

import android.content.Context
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CardGetDeviceCardInfoRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean
import jp.belvevio.edyapp.android.view.top.TopPage

class CardInfoCallback(
    private val viewModel: TopPageViewModel,
    private val token: String,
    private val listener: TopPageViewModel.ChargeNavigation.ChargeNavigationParams
) : (TopPage, CardGetDeviceCardInfoResultBean, Context, CardGetDeviceCardInfoRequestBean) -> Any? {
    override fun invoke(
        page: TopPage,
        result: CardGetDeviceCardInfoResultBean,
        context: Context,
        request: CardGetDeviceCardInfoRequestBean
    ) : Any? {
        viewModel.loginSession.startCardInfoFlow(token, result, listener)
        // Always returns null, and the page, context and request arguments are not used.
        return null
    }
}
