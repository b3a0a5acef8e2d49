/*
 * Handles taps on the ChargeConfigRakutenIdModifySelect screen with the same debounce on the
 * shared DoubleTapAspect.lastClickTime as ChargeConfigUnsetClickListener. An accepted tap calls
 * startTokenRequest, which logs an analytics event, shows progress, fetches the token and then the
 * cookie string, and requests the current charge info. The error handling is written inline rather
 * than delegated to a view model. On a session-clearing error its dismiss listener is
 * ChargeConfigRakutenIdModifySelectDialogListener.
 */
package braroza

import app.errordialog.ErrorDialogFactory
import app.analytics.params.Analytics
import android.view.View
import payment.model.ChargeSetting as ApiType
import app.aspect.DoubleTapAspect
import app.edy.request.BankChargeRequester as ChargeInfoRequester
import app.crash.ErrorReporter
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.cancel.ErrorChecker
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdModifySelect
import app.auth.request.InvalidRequestException
import r10.one.auth.Token
import app.autocharge3.SdkInitializer
import dialog.ProgressHelper
import app.charge.ViewHelpers
import reflect.signature.Invocation
import reflect.signature.SignatureFactory

class RakutenIdModifySelectClickListener(@JvmField val screen: ChargeConfigRakutenIdModifySelect) : View.OnClickListener {
    companion object {
        /**
         * Built once at class load and wrapped per click with this listener and the view.
         */
        @JvmField
        val onClickDescriptor: Invocation.InvocationTarget

        init {
            val signatureFactory = SignatureFactory(
                RakutenIdModifySelectClickListener::class.java,
                "ChargeConfigRakutenIdModifySelect.java"
            )
            onClickDescriptor = signatureFactory.createMethodExecution(
                signatureFactory.parseMethod(
                    "1",
                    "onClick",
                    "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdModifySelect\$1",
                    "android.view.View",
                    "v",
                    "void"
                )
            )
        }

        /**
         * Does no debouncing itself, so it relies on onClick to gate calls. It takes the listener
         * explicitly and reads only its screen.
         */
        @JvmStatic
        fun startTokenRequest(outerThis: RakutenIdModifySelectClickListener) {
            // The event is logged on every accepted tap before any fetch, so it counts attempts
            // even when a later step fails.
            Analytics.trackEvent(
                "[Android_app]top_card_detail:setting",
                "top_card_detail_chargesetting_card"
            )
            val screen = outerThis.screen
            ProgressHelper.show(screen)
            val viewModel = screen.viewModel
            viewModel.userAuthorizationViewModel.fetchToken { tokenWithError ->
                val token = tokenWithError.data as Token?
                if (token != null) {
                    // Captured here for the charge-info callback; only the cookie fetch runs after
                    // this point.
                    val exchangeToken = token.a
                    // With the exchange token in hand, fetch the cookie and then the current charge info
                    viewModel.userAuthorizationViewModel.fetchArtifactString { cookieWithError ->
                        val cookie = cookieWithError.data as String?
                        if (cookie != null) {
                            // The same account id string is given to both the callback and the
                            // request.
                            val accountId = viewModel.userAuthorizationViewModel.currentIdToken().toString()
                            val applicationContext = screen.applicationContext
                            // This constructor gets the cookie before the exchange token.
                            val callback = ChargeConfigRakutenIdModifySelect.ChargeInfoCallback(
                                screen,
                                accountId,
                                cookie,
                                exchangeToken
                            )
                            // The request is keyed by the screen's setting id and type and asks
                            // for CURRENT_CHARGE_INFO; the callback handles the reply.
                            val chargeSetting = screen.screenData.chargeSetting
                            ChargeInfoRequester.request(
                                applicationContext,
                                callback,
                                chargeSetting.id,
                                chargeSetting.getType(),
                                ApiType.CURRENT_CHARGE_INFO,
                                accountId,
                                cookie
                            )
                        } else {
                            // Same steps as ChargeConfigUnsetViewModel.handleError: dismiss the
                            // progress dialog, stay silent on InvalidRequestException, otherwise
                            // show an error dialog whose dismissal leaves the screen only for
                            // session-clearing errors.
                            ProgressDialogFragment.dismissIfShowing(screen)
                            val applicationContext = screen.applicationContext
                            val error = cookieWithError.getError(applicationContext)
                            if (error.cause !is InvalidRequestException) {
                                val dialogParams = ErrorDialogFactory.create(screen, error)
                                if (ErrorChecker.shouldClearSession(error)) {
                                    dialogParams.dismissListener = ChargeConfigRakutenIdModifySelectDialogListener(screen)
                                }
                                StandardAlertDialogFragment.showDialog(screen, dialogParams)
                            }
                        }
                        Unit
                    }
                } else {
                    // Token failure mirrors the cookie branch, so whichever fetch fails the
                    // progress dialog is always dismissed.
                    ProgressDialogFragment.dismissIfShowing(screen)
                    val applicationContext = screen.applicationContext
                    val error = tokenWithError.getError(applicationContext)
                    if (error.cause !is InvalidRequestException) {
                        val dialogParams = ErrorDialogFactory.create(screen, error)
                        if (ErrorChecker.shouldClearSession(error)) {
                            dialogParams.dismissListener = ChargeConfigRakutenIdModifySelectDialogListener(screen)
                        }
                        StandardAlertDialogFragment.showDialog(screen, dialogParams)
                    }
                }
                Unit
            }
        }
    }

    override fun onClick(view: View?) {
        val makeJP = SignatureFactory.createInvocationWithArg(onClickDescriptor, this, this, view)
        SdkInitializer.initialize(makeJP)
        try {
            // Ignore repeated taps until enough time has passed since the last accepted one
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // The stamp is set before startTokenRequest, so taps during the pending fetches
                // are measured from here.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis()
                startTokenRequest(this)
            } else {
                val currentTimeMillis = System.currentTimeMillis()
                // The clock went backwards; reset so the next tap is not blocked
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    // Example: a stamp of 8000 with the clock now at 2000 becomes 1500.
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500
                }
            }
        } catch (th: Throwable) {
            // Any Throwable from the try block is reported and swallowed rather than passed to the
            // view.
            ErrorReporter.getInstance().report(th)
        }
    }
}
