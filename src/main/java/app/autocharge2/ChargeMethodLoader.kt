/*
 * Runs the card check for the charge-setting flow and routes its result: success builds a
 * ChargeMethodDetail from the stored operation context and opens SelectChargeMethod, some results
 * set a flag or show a toast, and failure shows the default error dialog with this package's
 * listeners. Per-run data lives in the OperationViewModel's operationContext, read through
 * getOperationContext. Callers such as AuthorizeChargeListener show a progress dialog first.
 */
package app.autocharge2

import android.app.Application
import android.widget.Toast
import app.dialog.ProgressDialogFragment
import app.error.AppError
import app.error.ContextError
import app.model2.BaseRecord
import app.mypage.flow.CheckFlow
import charge.state.ChargeMethodState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import errordialog.ErrorDialogs
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import jp.belvevio.edyapp.android.view.autocharge.LeadToSelectChargeMethod
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod
import java.io.Serializable

class ChargeMethodLoader(val operation: OperationViewModel) {

    /**
     * Runs the card check and, on success, opens the charge method selection screen.
     * On failure an error dialog is shown, after logging out first unless the RSP id
     * already matched or the error came from the server.
     */
    fun fetchChargeMethods(activity: LeadToSelectChargeMethod, addBankTokenIfNeeded: Boolean) {
        // No context means no check and no callback at all; getOperationContext has already
        // reported the absence.
        val context = getOperationContext() ?: return
        val param = context.issuedParam
        val addedToken =
            if (addBankTokenIfNeeded) CheckFlow.CheckOption.REGISTER_MY_PAGE_IF_NEEDED else CheckFlow.CheckOption.CHECK_ONLY
        // The callback gets a wrapper whose data is a CheckResult when the check completed; null
        // data means failure and is turned into an AppError below.
        CheckFlow.startWithDefaultOption(
            activity, param.edyNo, param.idm, context.idToken,
            CheckFlow.CheckPurpose.SELECT_CHARGE_SETTING, addedToken
        ) { rawDataWithError ->
            val result = rawDataWithError.data
            if (result != null) {
                when (result) {
                    CheckFlow.CheckResult.SUCCESS -> {
                        // The progress dialog is closed here and in retryAfterError; other results
                        // leave it as it is.
                        ProgressDialogFragment.dismissIfShowing(activity)
                        val bean = context.chargeMethodResult
                        val uccInfo = bean.uucCardChargeInfo
                        val creditInfo = bean.creditCardChargeInfo
                        val bankInfo = bean.bankChargeInfo
                        // Copies the card identity from issuedParam, and the three charge-info
                        // blocks plus chargeMethodType from the stored result, into the detail
                        // that SelectChargeMethod receives.
                        val holder = ChargeMethodState.ChargeMethodDetail()
                        holder.idm = param.idm
                        holder.edyNo = param.edyNo
                        holder.sequence = param.sequence
                        holder.flags = param.flags
                        holder.cardInfo = bean.chargeMethodType
                        holder.uucCardChargeInfo = uccInfo
                        holder.bankChargeInfo = bankInfo
                        bankInfo.conditionCode
                        holder.creditCardChargeInfo = creditInfo
                        holder.chargeKind = creditInfo.conditionCode
                        SelectChargeMethod.launchForResult(activity, holder)
                    }
                    // Only records the match; later failures in this context then skip the logout
                    // before the error dialog.
                    CheckFlow.CheckResult.RSP_ID_MATCHED -> {
                        context.isRspIdMatched = true
                    }
                    // Registration and link completions only show a long toast; no screen opens.
                    CheckFlow.CheckResult.MYPAGE_REGISTRATION_COMPLETE -> {
                        Toast.makeText(
                            activity,
                            activity.getString(R.string.CC21_01_010),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    CheckFlow.CheckResult.REO_LINK_COMPLETE -> {
                        Toast.makeText(
                            activity,
                            activity.getString(R.string.PF5_01_013),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    else -> {}
                }
            } else {
                val error = rawDataWithError.toAppError(activity)
                // Logs out first unless the RSP id already matched or the error is a
                // DucServerError; both paths end in the same error dialog.
                if (!context.isRspIdMatched && error !is DucServerError) {
                    // The dialog is shown from the logout callback, so it appears only once logout
                    // reports completion.
                    operation.userAuthorizationViewModel.logout {
                        retryAfterError(
                            this@ChargeMethodLoader,
                            activity,
                            error
                        )
                    }
                } else {
                    retryAfterError(this@ChargeMethodLoader, activity, error)
                }
            }
        }
    }

    companion object {
        /**
         * Static for Java callers; self is the loader whose context SelectChargePointListener
         * later reads.
         */
        @JvmStatic
        fun retryAfterError(
            self: ChargeMethodLoader,
            activity: LeadToSelectChargeMethod,
            error: AppError
        ) {
            ProgressDialogFragment.dismissIfShowing(activity)
            // Fresh listeners each call: authorize reruns the check with registration, cancel logs
            // out, point selection opens PointSelect, and auth request authenticates; ErrorDialogs
            // decides which button gets which.
            ErrorDialogs.showErrorDefault(
                activity, error,
                AuthorizeChargeListener(),
                CancelAuthListener(),
                SelectChargePointListener(self),
                AuthRequestListener(),
                null,
                true
            )
        }
    }

    /**
     * Returns the current operation context, or null (after reporting it) when none is set.
     */
    fun getOperationContext(): OperationContext? {
        val value = operation.operationContext.value
        // The safe cast yields null both when no value is set and when the value has another type.
        val context = value as? OperationContext
        if (context == null) {
            // The UnexpectedContextError is only recorded, never thrown, so callers must handle
            // the null return.
            val application: Application = operation.getApplication<Application>()
            val error = ContextError.UnexpectedContextError(application)
            error.stackTraceToString()
            FirebaseCrashlytics.getInstance().recordException(error)
        }
        return context
    }


    /**
     * Per-operation data: issued card record, stored charge method result, id token and two flags,
     * compared, hashed and printed over all five.
     */
    class OperationContext : Serializable {
        /**
         * The three lateinit fields must be set before fetchChargeMethods, equals, hashCode or
         * toString use them; reading an unset one throws.
         */
        lateinit var issuedParam: BaseRecord
        lateinit var chargeMethodResult: ChargeGetChargeMethodResultBean
        lateinit var idToken: String
        var isBeginner: Boolean = false
        var isRspIdMatched: Boolean = false

        override fun equals(other: Any?): Boolean {
            return if (this === other)
                true
            else if (other !is OperationContext)
                false
            else if (issuedParam != other.issuedParam)
                false
            else if (chargeMethodResult != other.chargeMethodResult)
                false
            else if (idToken != other.idToken)
                false
            else if (isBeginner != other.isBeginner)
                false
            else isRspIdMatched == other.isRspIdMatched
        }

        override fun hashCode(): Int {
            // Folds field hashes with 31 in equals order: hashes a, b, c, d, e give
            // (((a*31+b)*31+c)*31+d)*31+e, wrapping on Int overflow.
            var result = issuedParam.hashCode() * 31
            result = (chargeMethodResult.hashCode() + result) * 31
            result = (idToken.hashCode() + result) * 31
            result = (isBeginner.hashCode() + result) * 31
            return isRspIdMatched.hashCode() + result
        }

        override fun toString(): String {
            val sb = StringBuilder("SelectChargeSettingOperationContext(")
            sb.append("issuedParam=").append(this.issuedParam).append(", ")
            sb.append("getChargeMethodResultBean=").append(this.chargeMethodResult)
                .append(", ")
            sb.append("idToken=").append(this.idToken).append(", ")
            sb.append("isBeginner=").append(this.isBeginner).append(", ")
            sb.append("isRspIdMatched=").append(this.isRspIdMatched).append(')')
            return sb.toString()
        }
    }
}
