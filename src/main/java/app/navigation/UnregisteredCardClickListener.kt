/*
 * Click listener for ReadUnregisteredCard. It first reports the click as a join point, then gates
 * taps on a shared last-click time. An accepted tap updates that time, logs an analytics event
 * chosen by the screen's current usage and opens the card-reading dialog. Anything thrown inside
 * the gate is reported and swallowed.
 */
package app.navigation

import android.view.View
import app.analytics.params.Analytics
import app.aspect.DoubleTapAspect
import app.autocharge3.SdkInitializer
import app.charge.ViewHelpers
import app.crash.ErrorReporter
import app.dialog.ReadCardDialogFragment
import jp.belvevio.edyapp.android.view.unregisteredcard.ReadUnregisteredCard
import jp.belvevio.edyapp.android.view.unregisteredcard.ReadUnregisteredCardSwitchMap
import reflect.signature.Invocation.InvocationTarget
import reflect.signature.SignatureFactory

class UnregisteredCardClickListener(@JvmField val activity: ReadUnregisteredCard) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // This runs outside the try, so a failure here is not passed to ErrorReporter.
        SdkInitializer.initialize(SignatureFactory.createJoinPoint(onClickTarget, this, this, v))
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis()
                runCardAction(this)
            } else {
                val now: Long = System.currentTimeMillis()
                // This runs only when the clock reads earlier than the stored time, for example
                // after the clock is set back. The stored time becomes now minus 500 ms, so it is
                // no longer in the future.
                if (now < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = now - 500L
                }
            }
        } catch (th: Throwable) {
            // Reporting and swallowing here means a failing tap never reaches the view system.
            ErrorReporter.getInstance().report(th)
        }
    }

    companion object {
        @JvmField
        val onClickTarget: InvocationTarget

        init {
            val factory: SignatureFactory =
                SignatureFactory(
                    UnregisteredCardClickListener::class.java,
                    "ReadUnregisteredCard.java"
                )
            // This describes the method "onClick", taking a View named v and returning void. It is
            // built once in the companion init and reused for every click's join point.
            onClickTarget = factory.createMethodExecution(
                factory.parseMethod(
                    "1",
                    "onClick",
                    "jp.belvevio.edyapp.android.view.unregisteredcard.ReadUnregisteredCard\$1",
                    "android.view.View",
                    "v",
                    "void"
                )
            )
        }

        @JvmStatic
        fun runCardAction(
            unregisteredCardClickListener: UnregisteredCardClickListener
        ) {
            val activity: ReadUnregisteredCard =
                unregisteredCardClickListener.activity
            val currentUsage: ReadUnregisteredCard.Usage = activity.viewModel.currentUsage()
            val areaNameA: String?
            val areaNameB: String?
            val actionName: String?
            when (ReadUnregisteredCardSwitchMap.`$EnumSwitchMapping$0`[currentUsage.ordinal]) {
                1, 2 -> {
                    areaNameA = "[Android_app]edycard_func:read"
                    areaNameB = null
                    actionName = "edycard_func_read"
                }

                3 -> {
                    areaNameA = "[Android_app]edycard_func:redeem"
                    areaNameB = null
                    actionName = "edycard_func_redeem"
                }

                else -> throw NoWhenBranchMatchedException()
            }
            Analytics.trackEvent(areaNameA, areaNameB, null, actionName)
            // The dialog opens after tracking, for both usage branches.
            ReadCardDialogFragment.showDialog(
                activity.supportFragmentManager,
                true,
                false,
                true,
                null
            )
        }
    }
}
