/*
 * Routes a login ID check response: a non-null result whose isMatch is true calls onMatch with the
 * page, while a null result (failed request or wrong type aside) or a false isMatch calls
 * onMismatch.
 */
package app.click.topmenu

import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CheckLoginIdAndReoIdRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MyPageCheckLoginIdResultBean
import jp.belvevio.edyapp.android.view.top.TopPage

class LoginIdCheckHandler(private val onMatch:(TopPage) -> Unit,
                          private val onMismatch:(TopPage) -> Unit): (TopPage, CheckLoginIdAndReoIdRequestBean?, RawDataWithError<*>) -> Unit {
    override fun invoke(page: TopPage, request: CheckLoginIdAndReoIdRequestBean?, data: RawDataWithError<*>) {
        // The cast throws if data holds some other type.
        val result = data.data as MyPageCheckLoginIdResultBean?
        if (result != null && result.isMatch) {
            onMatch(page)
        } else {
            onMismatch(page)
        }
    }
}
