/*
 * Wraps a page-only action as a three-argument result callback. The request and result are
 * discarded, so the action runs whether the call succeeded or failed.
 */
package app.click.topmenu

import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CardGetDeviceCardInfoRequestBean
import jp.belvevio.edyapp.android.view.top.TopPage

class PageActionAdapter(
    private val action: (TopPage) -> Unit
) : (TopPage, CardGetDeviceCardInfoRequestBean, RawDataWithError<*>) -> Unit {
    override fun invoke(topPage: TopPage, request: CardGetDeviceCardInfoRequestBean, result: RawDataWithError<*>) {
        action(topPage)
    }
}
