/*
 * Handles taps on the ChargeConfigUnset screen: a debounce check on the shared
 * DoubleTapAspect.lastClickTime decides whether a tap is acted on, then progress is shown and two
 * authorization fetches run in a nested chain, token first and cookie string second, before the
 * current charge info is requested. A null result at either fetch stops the chain and goes to
 * ChargeConfigUnsetViewModel.handleError. RakutenIdModifySelectClickListener reads and writes the
 * same static timestamp, so a tap accepted on one screen also counts against the other.
 */
package braroza

import android.view.View
import payment.model.ChargeSetting as ApiType
import app.aspect.DoubleTapAspect
import app.edy.request.BankChargeRequester as ChargeInfoRequester
import app.crash.ErrorReporter
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigUnset
import r10.one.auth.Token
import app.autocharge3.SdkInitializer
import dialog.ProgressHelper
import app.charge.ViewHelpers
import reflect.signature.Invocation
import reflect.signature.SignatureFactory

/**
 * Keeps the screen so the later callbacks can reach its view model, screen data and application
 * context.
 */
class ChargeConfigUnsetClickListener(@JvmField val screen: ChargeConfigUnset) : View.OnClickListener {
    companion object {
        /**
         * Built once when the class loads and reused for every click; each tap only pairs it with
         * this listener and the clicked view.
         */
        @JvmField
        val onClickDescriptor: Invocation.InvocationTarget

        init {
            val signatureFactory = SignatureFactory(
                ChargeConfigUnsetClickListener::class.java,
                "ChargeConfigUnset.java"
            )
            onClickDescriptor = signatureFactory.createMethodExecution(
                signatureFactory.parseMethod(
                    "1",
                    "onClick",
                    "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigUnset\$1",
                    "android.view.View",
                    "v",
                    "void"
                )
            )
        }
    }

    override fun onClick(view: View?) {
        // The record passes this listener in both receiver positions plus the view, and is handed
        // to SdkInitializer before the debounce check, so ignored taps reach it too.
        val makeJP = SignatureFactory.createInvocationWithArg(onClickDescriptor, this, this, view)
        SdkInitializer.initialize(makeJP)
        try {
            // Ignore repeated taps until enough time has passed since the last accepted one
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // The stamp is set before any request starts, so a second tap while the token
                // fetch is still pending is measured from this moment.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis()
                ProgressHelper.show(screen)
                val viewModel = screen.viewModel
                // The cookie fetch starts only inside this callback, so the two fetches run
                // strictly one after the other, and the exchange token is captured for the
                // charge-info callback.
                viewModel.userAuthorizationViewModel.fetchToken { tokenWithError ->
                    val token = tokenWithError.data as Token?
                    if (token != null) {
                        val exchangeToken = token.a
                        // With the exchange token in hand, fetch the cookie and then the current charge info
                        viewModel.userAuthorizationViewModel.fetchArtifactString { cookieWithError ->
                            val cookie = cookieWithError.data as String?
                            if (cookie != null) {
                                // The same account id string goes both to the callback and to the
                                // request.
                                val accountId = viewModel.userAuthorizationViewModel.currentIdToken().toString()
                                val applicationContext = screen.applicationContext
                                val callback = ChargeConfigUnset.ChargeInfoCallback(
                                    screen,
                                    accountId,
                                    exchangeToken,
                                    cookie
                                )
                                // The request is keyed by the setting's id and type from the
                                // screen data and asks for CURRENT_CHARGE_INFO; the response is
                                // handled by ChargeInfoCallback, not here.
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
                                val applicationContext = screen.applicationContext
                                ChargeConfigUnsetViewModel.handleError(
                                    viewModel,
                                    screen,
                                    cookieWithError.getError(applicationContext)
                                )
                            }
                            Unit
                        }
                    } else {
                        val applicationContext = screen.applicationContext
                        ChargeConfigUnsetViewModel.handleError(
                            viewModel,
                            screen,
                            tokenWithError.getError(applicationContext)
                        )
                    }
                    Unit
                }
            } else {
                val currentTimeMillis = System.currentTimeMillis()
                // The clock went backwards; reset so the next tap is not blocked
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    // Example: a stamp of 10000 with the clock now at 4000 becomes 3500, below the
                    // current time.
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500
                }
            }
        } catch (th: Throwable) {
            // Any Throwable from the try block, including a failed cast of the fetched data, is
            // reported and swallowed instead of reaching the view.
            ErrorReporter.getInstance().report(th)
        }
    }
}
