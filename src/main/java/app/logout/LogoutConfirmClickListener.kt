/*
 * Handles a tap on the logout confirmation screen. A time guard decides whether to act. If it
 * passes, the handler shows a non-cancelable progress dialog and asks the authorization view model
 * to log out. The lambda it passes sets two preference flags and opens the top page. Each click is
 * first wrapped in an invocation record built from a fixed method signature and handed to
 * DoubleTapAspect. The guard reads and writes the static ClickTimer.lastClickTime. Any throwable
 * is sent to ErrorReporter instead of propagating.
 */
package app.logout

import reflect.signature.SignatureFactory
import reflect.signature.Invocation
import android.view.View
import app.aspect.DoubleTapAspect
import app.charge.AppPrefs
import util.ClickGuard
import click.ClickTimer
import app.dialog.ProgressDialogFragment
import params.ConfirmDialogParams
import app.crash.ErrorReporter
import toppage.TopPageParams
import jp.belvevio.edyapp.android.view.sso.LogoutConfirm
import jp.belvevio.edyapp.android.view.top.TopPage

class LogoutConfirmClickListener(val logoutConfirm: LogoutConfirm) : View.OnClickListener {
    companion object {
        /**
         * Built once per class load, describing onClick with one View parameter named v and a void
         * result.
         */
        val tracer: Invocation.InvocationTarget = SignatureFactory(LogoutConfirmClickListener::class.java, "LogoutConfirm.java")
            .run {
                createMethodExecution(parseMethod(
                    "1",
                    "onClick",
                    "jp.belvevio.edyapp.android.view.sso.LogoutConfirm\$1",
                    "android.view.View",
                    "v",
                    "void"
                ))
            }
    }

    override fun onClick(view: View) {
        val joinPoint =
            SignatureFactory.createInvocationWithArg(tracer, this, this, view)

        DoubleTapAspect.initialize(joinPoint)
        try {
            // Only handle the tap when enough time has passed since the last accepted one
            if (ClickGuard.hasElapsed(ClickTimer.lastClickTime)) {
                // Stamped before logout starts, so a second tap inside the guard window is
                // rejected.
                ClickTimer.lastClickTime = System.currentTimeMillis()
                val param = ConfirmDialogParams().apply {
                    message = logoutConfirm.getString(2131755527)
                    cancelable = false
                }
                ProgressDialogFragment.show(logoutConfirm, param)
                // When this lambda runs is decided by logout, not by this listener.
                logoutConfirm.viewModel.userAuthorizationViewModel.logout {
                    AppPrefs.PrefKey.IS_NEED_SHOW_AFTER_LOGOUT_DIALOG.apply {
                        getManipulator().set(true, AppPrefs.getInstance(logoutConfirm.applicationContext))
                    }
                    AppPrefs.PrefKey.IS_OPERATION_USER_LOGIN_LOGOUT.apply {
                        getManipulator().set(false, AppPrefs.getInstance(logoutConfirm.applicationContext))
                    }

                    TopPage.startTopPage(logoutConfirm, TopPageParams.TopPageTransition(), false)
                }
                // An accepted tap skips the clock check below.
                return
            }
            // The clock went backwards: move the stored time so later taps are not blocked
            val now = System.currentTimeMillis()
            if (now < ClickTimer.lastClickTime) {
                // Example: stored 10000, now 9000 gives stored 8500, which again lies in the past.
                ClickTimer.lastClickTime = now - 500
            }
        } catch (throwable: Throwable) {
            // Catches errors as well as exceptions, but only those thrown synchronously inside the
            // try.
            ErrorReporter.get().report(throwable)
        }
    }
}
