/*
 * Handles a click on the charge-complete screen's set-charge-card control. Every click is first
 * recorded with ClickTracker. If the shared double-tap guard lets the click through, the listener
 * shows a progress dialog that cannot be cancelled, then asks ChargeMethodHelper to load the
 * charge methods for the record's header, and a ChargeMethodListener receives the result. The
 * last-click time is kept in DoubleTapAspect, so every caller that reads it shares it. Any
 * Throwable from the guarded part goes to the error reporter instead of propagating.
 */
package app.charge.callback

import reflect.signature.SignatureFactory
import reflect.signature.Invocation
import android.view.View
import app.aspect.DoubleTapAspect
import app.charge2.ChargeMethodHelper
import app.dialog.ProgressDialogFragment
import params.ConfirmDialogParams
import jp.belvevio.edyapp.android.view.charge.CreditCardChargeComplete
import tracking.ClickTracker
import util.ClickGuard
import util.ProgressDialogs

class CreditCardCompleteSetChargeCardClickListener(
    private val creditCardChargeComplete: CreditCardChargeComplete
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Tracking comes before the guard, so repeated taps that the guard rejects are still
        // recorded.
        ClickTracker.track(SignatureFactory.createInvocationWithArg(ON_CLICK_JOIN_POINT, this, this, view))

        try {
            if (ClickGuard.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // The timestamp is updated before any work starts, so the next tap is checked
                // against this click's time.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis()
                with(creditCardChargeComplete) {
                    val edyNoLabel = model.record.header

                    val progressParams = ConfirmDialogParams()
                    ProgressDialogs.prepare(progressParams, this)
                    // Set after prepare, so it overrides whatever cancelable value prepare left,
                    // and the user cannot dismiss the dialog while the methods load.
                    progressParams.cancelable = false
                    ProgressDialogFragment.show(this, progressParams)
                    // 利用可能クレジットカード一覧取得
                    ChargeMethodHelper.loadChargeMethods(
                        this,
                        edyNoLabel,
                        ChargeMethodListener(this, edyNoLabel)
                    )
                }
            } else {
                val time = System.currentTimeMillis()
                // If the clock now reads earlier than the stored time, for example after the
                // device clock is set back, the stored time is moved to 500 ms before now so it no
                // longer lies in the future.
                if (time < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = time - 500L
                }
            }
        } catch (th: Throwable) {
            app.crash.ErrorReporter.get().report(th)
        }
    }

    companion object {
        /**
         * Built once when the class is initialised and passed to ClickTracker on every click; the
         * descriptor strings go to parseMethod unchanged.
         */
        @JvmField
        val ON_CLICK_JOIN_POINT: Invocation.InvocationTarget =
            SignatureFactory(
                CreditCardCompleteSetChargeCardClickListener::class.java,
                "CreditCardChargeComplete.java"
            ).let { factory ->
                factory.createMethodExecution(
                    factory.parseMethod(
                        "1",
                        "onClick",
                        "jp.belvevio.edyapp.android.view.charge.CreditCardChargeComplete\$2",
                        "android.view.View",
                        "v",
                        "void"
                    )
                )
            }
    }
}
