/*
 * Click listener for the top icon. It records a trace of the click, then checks the time since the
 * last click stored in DoubleTapAspect. If the click is allowed, it stamps a new click time, sends
 * a usage log and opens a URL read from a string resource through a dialog. Any Throwable raised
 * inside the try is passed to ErrorReporter instead of propagating.
 */
package app.click.topmenu

import android.view.View
import app.aspect.DoubleTapAspect
import app.charge.UrlLauncher
import app.charge.ViewHelpers
import app.crash.ErrorReporter
import app.trace.ClickTraceAspect
import jp.belvevio.edyapp.android.view.top.TopPage
import reflect.signature.Invocation
import reflect.signature.SignatureFactory

class TopIconClickListener(private val topPage: TopPage): View.OnClickListener {
    override fun onClick(view: View?) {
        val topPage = topPage
        // The trace call sits outside the try block, so an exception it throws is not caught here.
        ClickTraceAspect.traceClick(SignatureFactory.makeJoinPoint(clickJoinPoint, this, this, view))
        try {
            if (ViewHelpers.isClickAllowed(DoubleTapAspect.lastClickTime)) {
                // The time is stamped before the log and URL work, so a quick second tap is
                // checked against this click.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis()
                TopPageViewModel.sendLogForCurrentUser(topPage, "top_icon_barcode")
                val url = topPage.getString(2131756539)
                UrlLauncher.openUrlWithDialog(topPage, url, null)
            } else {
                val currentTimeMillis = System.currentTimeMillis()
                // Reset the last click time if the clock went backwards
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    // Example: if the stored time is 10000 and now is 9000, the stored time
                    // becomes 8500.
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L
                }
            }
        } catch (e: Throwable) {
            // Catching Throwable also swallows Errors, so a failed click never crashes the page.
            ErrorReporter.getInstance().recordException(e)
        }
    }

    companion object {
        // Static join point describing the woven onClick method
        @JvmField
        val clickJoinPoint: Invocation.InvocationTarget

        /**
         * The static join point is built once, when the class is loaded, and every onClick call
         * reuses it.
         */
        init {
            val factory = SignatureFactory(TopIconClickListener::class.java, "TopPage.java")
            clickJoinPoint = factory.makeStaticPart(
                factory.makeMethodSignature(
                    "1", "onClick", "jp.belvevio.edyapp.android.view.top.TopPage\$6", "android.view.View", "view", "void"
                )
            )
        }
    }

}
