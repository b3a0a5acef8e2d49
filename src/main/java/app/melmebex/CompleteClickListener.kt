/*
 * Handles clicks on the balance migration completion screen. Each click first passes a prebuilt
 * invocation record to SdkInitializer, then is checked against the shared
 * DoubleTapAspect.lastClickTime so that close repeats are dropped. An accepted click runs
 * startMigration, which shows a non-cancelable progress dialog and asks the authorization view
 * model for an artifact string. Its callback turns the answer into a RawDataWithError and passes
 * it to a BalanceMigrationCompleteResultHandler for the same activity.
 */
package app.melmebex

import android.view.View
import app.analytics.params.Analytics
import app.aspect.DoubleTapAspect
import app.autocharge3.SdkInitializer
import app.charge.ErrorHandler
import app.charge.ViewHelpers
import app.dialog.ProgressDialogFragment
import params.ConfirmDialogParams
import app.crash.ErrorReporter
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationComplete
import reflect.signature.Invocation
import reflect.signature.SignatureFactory

class CompleteClickListener(val activity: BalanceMigrationComplete) : View.OnClickListener {

    override fun onClick(view: View) {
        // joinPoint is built once in the companion init, so each click only pairs it with this
        // listener and the clicked view.
        SdkInitializer.initialize(SignatureFactory.invocationTarget(joinPoint, this, this, view))
        try {
            // Ignore clicks that follow the previous one too closely; repair the timestamp if the clock went back.
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis()
                startMigration(this)
            } else {
                val now = System.currentTimeMillis()
                if (now < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = now - 500L
                }
            }
        } catch (th: Throwable) {
            // Anything thrown while onClick runs is recorded and swallowed; a callback that runs
            // after onClick returns is outside this try.
            ErrorReporter.getInstance().recordException(th)
        }
    }

    companion object {
        @JvmField
        val joinPoint: Invocation.InvocationTarget

        init {
            val factory = SignatureFactory(CompleteClickListener::class.java, "BalanceMigrationComplete.java")
            joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationComplete\$1", "android.view.View", "v", "void"))
        }

        @JvmStatic
        fun startMigration(clickListener: CompleteClickListener) {
            Analytics.sendEvent("[Android_app]initialset:input:cvv2", "initialset_cvv2")
            val progressActivity = clickListener.activity
            val params = ConfirmDialogParams()
            ErrorHandler.setBlockingProgress(params, progressActivity)
            // Nothing in this method dismisses the dialog, and the user cannot cancel it either.
            params.cancelable = false
            ProgressDialogFragment.show(progressActivity, params)
            val balanceMigrationComplete = clickListener.activity
            val applicationContext = balanceMigrationComplete.applicationContext
            val viewModel = balanceMigrationComplete.viewModel
            val resultHandler = BalanceMigrationCompleteResultHandler(balanceMigrationComplete, applicationContext)
            viewModel.userAuthorizationViewModel.fetchArtifactString { cookieWithError: RawDataWithError<String?> ->
                val data = cookieWithError.data
                // Only the presence of the fetched data is checked; the value passed on is the
                // current ID token as a string, not the fetched data.
                val result = if (data != null) {
                    RawDataWithError(viewModel.userAuthorizationViewModel.currentIdToken().toString(), null)
                } else {
                    // With no data, the error is built against the activity and carries no string.
                    RawDataWithError<String>(cookieWithError.createError(balanceMigrationComplete))
                }
                resultHandler.invoke(result)
            }
        }
    }
}
