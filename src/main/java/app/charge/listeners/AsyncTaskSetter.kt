package app.charge.listeners

import edy.net.request.ApiAsyncTask
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.RcashEkycGetEkycAuthRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod

/**
 * Keeps the running eKYC request on the charge method screen (pendingRequest), so the screen can
 * cancel it.
 */
object AsyncTaskSetter :
    (SelectChargeMethod, RcashEkycGetEkycAuthRequestBean, ApiAsyncTask<RcashEkycGetEkycAuthRequestBean, RcashEkycGetEkycAuthResultBean>) -> Unit {
    override fun invoke(
        screen: SelectChargeMethod,
        request: RcashEkycGetEkycAuthRequestBean,
        task: ApiAsyncTask<RcashEkycGetEkycAuthRequestBean, RcashEkycGetEkycAuthResultBean>
    ) {
        screen.pendingRequest = task
    }
}
