/*
 * Shows the user a response to a failed ServiceResponse from the PV service. Transport failures
 * are checked first by communicateErrorKind: a network error gets the generic dialog, and a bad
 * HTTP status goes to the CommonError screen. Known server errorCode strings then map either to a
 * specific alert dialog or to a CommonError screen whose title and PV code identify the case. Any
 * other code shows the generic dialog and is reported as unexpected.
 */
package app.charge

import androidx.fragment.app.FragmentActivity

import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.error.CommonError
import jp.belvevio.edyapp.android.crashlytics.exception.LogException
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException

import app.api.json.ServiceResponse
import app.crash.ErrorReporter
import app.dialog.StandardAlertDialogFragment
import params.DialogParams
import app.model2.StringPair

import edy.net.request.ApiRequestExecutor

object PvErrorHandler {

    /** PVエラー時の共通処理 */
    @JvmStatic
    fun handlePvError(activity: FragmentActivity, res: ServiceResponse) {
        // Besides the generic dialog, a LogException is reported so the failure is recorded.
        if (res.communicateErrorKind == ApiRequestExecutor.ErrorKind.NETWORK_ERROR) {
            val dp = DialogParams()
            ErrorHandler.setDefaultErrorDialog(dp, activity)
            StandardAlertDialogFragment.showDialog(activity, dp)
            val e = LogException("PV network error")
            e.printStackTrace()
            ErrorReporter.getInstance().report(e)
        } else if (res.communicateErrorKind == ApiRequestExecutor.ErrorKind.NOT_OK_RES_CODE) {
            // The status code is formatted into app_err_http, e.g. 500 becomes the string's
            // argument.
            val code = res.httpResponseCode
            val title = activity.getString(R.string.app_deposit_title)
            val message = activity.getString(R.string.app_err_http, Integer.valueOf(code))
            CommonError.start(activity, StringPair(title, message))
        } else if ("invalid_request_parameter" == res.errorCode) {
            // Unlike setDefaultErrorDialog, isDismissible is not set here.
            val dp = DialogParams()
            dp.message = activity.getString(R.string.error_invalid_request_parameter)
            dp.title = activity.getString(R.string.error)
            dp.isCancelable = true
            dp.iconResId = android.R.drawable.ic_dialog_alert
            dp.positiveLabel = activity.getString(R.string.ok)
            StandardAlertDialogFragment.showDialog(activity, dp)
        } else if ("authentication_failure" == res.errorCode) {
            // authentication_failure, unauthorized_access and system_error share the deposit title
            // with codes PV_01 to PV_03. under_maintenance uses the paymentview title with PV_04.
            val title = activity.getString(R.string.app_deposit_title)
            CommonError.start(activity, StringPair(title, "PV_01"))
        } else if ("unauthorized_access" == res.errorCode) {
            val title = activity.getString(R.string.app_deposit_title)
            CommonError.start(activity, StringPair(title, "PV_02"))
        } else if ("system_error" == res.errorCode) {
            val title = activity.getString(R.string.app_deposit_title)
            CommonError.start(activity, StringPair(title, "PV_03"))
        } else if ("under_maintenance" == res.errorCode) {
            val title = activity.getString(R.string.paymentview)
            CommonError.start(activity, StringPair(title, "PV_04"))
        } else {
            // Any unmatched errorCode ends here. If errorCode is null, the reported text ends in
            // "null".
            val dp = DialogParams()
            ErrorHandler.setDefaultErrorDialog(dp, activity)
            StandardAlertDialogFragment.showDialog(activity, dp)
            val e = UnexpectedCaseException("PV unknown error:" + res.errorCode)
            e.printStackTrace()
            ErrorReporter.getInstance().report(e)
        }
    }
}
