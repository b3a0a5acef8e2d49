/*
 * Handles taps on the setting button of CardRegistrationComplete and throttles them through the
 * shared ClickGuard.lastClickTime. An accepted tap calls openSettings, which checks the activity's
 * missingCardName. When a description was shown, only the error dialog appears; otherwise a
 * blocking progress dialog opens and the user-authorization view model is asked for a token, with
 * the result handed to TokenResultHandler. Any Throwable raised while handling the tap is reported
 * to ErrorReporter instead of propagating.
 */
package jp.belvevio.edyapp.android.view.cardregistration

import android.view.View
import util.ClickGuard
import app.crash.ErrorReporter
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import reflect.signature.Invocation
import reflect.signature.SignatureFactory
import jp.belvevio.edyapp.R
import params.ConfirmDialogParams
import params.DialogParams
import app.cardregistration.TokenResultHandler
import app.autocharge3.SdkInitializer
import app.charge.ErrorHandler
import app.charge.ViewHelpers

class SettingButtonListener(val activity: CardRegistrationComplete) :
    View.OnClickListener {
    override fun onClick(view: View) {
        SdkInitializer.initialize(SignatureFactory.makeArgJoinPoint(onClickJoinPoint, this, this, view))
        try {
            if (ViewHelpers.hasElapsed(ClickGuard.lastClickTime)) {
                // The time is stamped before openSettings runs, so a quick second tap is already
                // rejected by the check above.
                ClickGuard.lastClickTime = System.currentTimeMillis()
                openSettings(this)
            } else {
                val now = System.currentTimeMillis()
                // If the clock has gone back below the stored time, the stamp moves to 500 ms
                // before now. For example, a stored 10000 with now at 9000 gives 8500, so the
                // stored time is no longer in the future.
                if (now < ClickGuard.lastClickTime) {
                    ClickGuard.lastClickTime = now - 500L
                }
            }
        } catch (error: Throwable) {
            ErrorReporter.getInstance().report(error)
        }
    }

    companion object {
        @JvmStatic
        fun openSettings(param: SettingButtonListener) {
            val activity = param.activity
            if (!activity.missingCardName) {
                val dialogParams = DialogParams().apply {
                    this.message = activity.getString(R.string.settings_setup_param_error_msg)
                    this.positiveButtonText = activity.getString(R.string.dialog_ok)
                    this.positiveListener = CardRegistrationComplete.DialogOkListener()
                    this.negativeButtonText = activity.getString(R.string.dialog_cancel)
                }
                StandardAlertDialogFragment.showDialog(activity, dialogParams)
            } else {
                // The progress dialog cannot be cancelled and opens before fetchToken, so it stays
                // up while the token request runs.
                val progressParams = ConfirmDialogParams().apply {
                    ErrorHandler.setBlockingProgress(this, activity)
                    this.cancelable = false
                }
                ProgressDialogFragment.show(activity, progressParams)
                val viewModel = activity.viewModel
                viewModel.userAuthorizationViewModel.fetchToken(TokenResultHandler(viewModel, activity))
            }
        }

        @JvmField
        val onClickJoinPoint: Invocation.InvocationTarget

        init {
            val factory = SignatureFactory(SettingButtonListener::class.java, "CardRegistrationComplete.java")
            onClickJoinPoint = factory.makeStaticPart(
                factory.makeMethodSignature(
                    "1",
                    "onClick",
                    "jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationComplete\$1",
                    "android.view.View",
                    "v",
                    "void"
                )
            )
        }
    }
}
