/*
 * Logs the user out when the dialog action fires. The companion's static helpers pass an
 * Invocation to CrashlyticsAspect for logging.
 */
package app.charge.callback

import reflect.signature.Invocation

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.crashlytics.aspect.CrashlyticsAspect
import app.dialog2.TypedDialogClickListener
import jp.belvevio.edyapp.android.view.charge.CreditCardChargeComplete

open class CreditCardCompleteDialogListener : TypedDialogClickListener<FragmentActivity> {

    /**
     * The host must be a CreditCardChargeComplete, or the cast throws ClassCastException; logout
     * is passed null.
     */
    override fun onAction(host: FragmentActivity, dialog: DialogInterface) {
        (host as CreditCardChargeComplete).viewModel.userAuthorizationViewModel.logout(null)
    }

    companion object {
        @JvmStatic
        fun logJoinPoint(joinPoint: Invocation) {
            CrashlyticsAspect.aspectOf()
            CrashlyticsAspect.logJoinPoint(joinPoint)
        }

        /**
         * The same logging under the name most screens call it by.
         */
        @JvmStatic
        fun recordJoinPoint(joinPoint: Invocation) = logJoinPoint(joinPoint)
    }
}
