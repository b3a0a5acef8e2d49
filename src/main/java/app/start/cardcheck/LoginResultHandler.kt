/*
 * Handles the login result through a fresh StartFlowController, whose state lives only in the
 * shared StartViewModel. A non-null string records the login in preferences, stores the id token
 * and loads device cards with showRegisterDialog false. A null result becomes an app error, which
 * leads to the login dialog, closing the screen or an error dialog.
 */
package app.start.cardcheck

import app.auth.request.InvalidRequestException
import app.cancel.ErrorChecker
import app.charge.AppPrefs
import app.charge.AppPrefs.PrefKey.IS_OPERATION_USER_LOGIN_LOGOUT
import app.dialog.StandardAlertDialogFragment
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.view.start.Start

class LoginResultHandler(
    private val viewModel: StartViewModel,
    private val start: Start,
) : (Any?) -> Unit {

    override fun invoke(data: Any?) {
        with(data as RawDataWithError<*>) {
            val flow = StartFlowController(viewModel)
            // In this string template a null id token becomes the text "null", not null.
            val id_token = "${viewModel.userAuthorizationViewModel.currentIdToken()}"
            (this.data as String?)?.let {
                // Cookieからログイン。
                val appPrefs = AppPrefs.getInstance(start.applicationContext)
                IS_OPERATION_USER_LOGIN_LOGOUT.manipulator.put(true, appPrefs)
                flow.operationContext!!.token = id_token
                flow.loadDeviceCardInfo(start, false)
            } ?: run {
                // キャンセル時にログアウト後であれば、ログインダイアログを表示する。
                val e = this.toAppError(start)
                // The login dialog is shown only if the user cancelled after a recorded login.
                // Unlike in CookieCheckHandler, the flag is left set here.
                if (ErrorChecker.isCancellation(e) && IS_OPERATION_USER_LOGIN_LOGOUT.getValue(start) as Boolean) {
                    flow.showLoginDialog(start)
                } else if (e.cause is InvalidRequestException) {
                    // CookieがなくInvalidRequestExceptionが返ってきたときは
                    // 画面を閉じる。
                    start.finish()
                } else {
                    // Closing this dialog runs UserAuthDialogListener, which restarts user
                    // authorization.
                    ErrorDialogFactory.createErrorDialog(start, e).also {
                        it.closeListener = UserAuthDialogListener()
                        StandardAlertDialogFragment.showDialog(start, it)
                    }
                }
            }
        }
    }

}
