/*
 * Requests the eKYC authentication status for the given edyNo, idm and cookie, and sends the
 * response to EkycStatusHandler, which records it and sets the charge button visibility.
 */
package app.click.topmenu

import app.edy.request.RcashEkycRequests
import jp.belvevio.edyapp.android.common.network.servers.gateway.ActivityResultCallback
import jp.belvevio.edyapp.android.view.top.TopPage

class ChargeRequestAction(private val edyNo: String, private val idm: String, private val cookie: String) : (TopPage) -> Unit {
    override fun invoke(page: TopPage) {
        // EkycStatusHandler keeps no fields, so its single shared instance can serve every
        // request.
        val callback = ActivityResultCallback<jp.belvevio.edyapp.android.common.network.servers.duc.requests.RcashEkycGetEkycAuthRequestBean, jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean, TopPage>(page, EkycStatusHandler.instance, null)
        RcashEkycRequests.getRcashEkycAuth(page, callback, edyNo, idm, cookie, false)
    }
}
