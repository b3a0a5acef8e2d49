/*
 * Handles the result of a cookie fetch. When it carries a String cookie, it calls
 * checkLoginIdAndReoId with the cookie key name, value name and domain, and LoginIdCheckHandler
 * then calls onSuccess on a match or onFailure otherwise. A null cookie calls onFailure at once,
 * with no request sent.
 */
package app.click.topmenu

import app.edy.request.MyPageRequests
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.gateway.ActivityResultCallback
import jp.belvevio.edyapp.android.view.top.TopPage

class CookieResultHandler(
    viewModel: TopPageViewModel,
    private val topPage: TopPage,
    private val cookieKeyName: String,
    private val cookieValueName: String,
    private val cookieDomain: String,
    private val onSuccess: (TopPage) -> Unit,
    private val onFailure: (TopPage) -> Unit
    ): (RawDataWithError<*>) -> Unit {
    /**
     * The cast throws if data holds a value that is not a String; only a null value reaches the
     * onFailure branch.
     */
    override fun invoke(data: RawDataWithError<*>) {
        (data.data as String?)?.let { cookie ->
            val callback = ActivityResultCallback<jp.belvevio.edyapp.android.common.network.servers.duc.requests.CheckLoginIdAndReoIdRequestBean, jp.belvevio.edyapp.android.common.network.servers.duc.responses.MyPageCheckLoginIdResultBean, TopPage>(topPage, LoginIdCheckHandler(
                onSuccess, onFailure
            ), null)
            MyPageRequests.checkLoginIdAndReoId(topPage,
                cookieKeyName, cookieValueName, cookieDomain,
                cookie, callback)
        }?: onFailure(topPage)
    }
}
