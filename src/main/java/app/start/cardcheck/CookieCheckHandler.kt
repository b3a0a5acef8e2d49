/*
 * Handles a request result delivered as RawDataWithError. A non-null string stores the current id
 * token in the operation context and loads device cards with the register-card dialog allowed. A
 * null result shows the login dialog or restarts authorization.
 */
package app.start.cardcheck

import app.charge.AppPrefs
import app.charge.AppPrefs.PrefKey.IS_OPERATION_USER_LOGIN_LOGOUT
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.view.start.Start

class CookieCheckHandler(
    private val flow: StartFlowController,
    private val start: Start,
) : (Any?) -> Unit {

    override fun invoke(data: Any?) {
        data as RawDataWithError<*>

        (data.data as String?)?.let {
            flow.operationContext!!.token = "${flow.viewModel.userAuthorizationViewModel.currentIdToken()}"
            flow.loadDeviceCardInfo(start, true)
        } ?: run {
            // LoginResultHandler sets this flag after a cookie login. It is cleared here, so each
            // such login leads to the login dialog at most once.
            if (IS_OPERATION_USER_LOGIN_LOGOUT.getValue(start) as Boolean) {
                val appPrefs = AppPrefs.getInstance(start.applicationContext)
                IS_OPERATION_USER_LOGIN_LOGOUT.manipulator.put(false, appPrefs)
                flow.showLoginDialog(start)
            } else {
                flow.startUserAuthorization(start)
            }
        }
    }

}
