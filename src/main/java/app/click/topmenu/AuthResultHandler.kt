/*
 * Decides the next top-page step from the eKYC auth status response. With data, the status, and
 * for some statuses the device flag, choose between starting the charge flow through
 * ChargeFlowCallback, the not-completed dialog, the AuthStatusNavigation status dialog or the
 * generic error dialog. Without data, the converted error is shown, with two server codes getting
 * their own dialogs.
 */
package app.click.topmenu

import params.DialogParams
import app.charge.ErrorNavigator
import app.click.topmenu.TopPageViewModel.ChargeFlowCallback
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.ekyc.EkycDialogs
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.RcashEkycGetEkycAuthRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean.EkycAuthStatus.*
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.*
import jp.belvevio.edyapp.android.view.top.TopPage

class AuthResultHandler(
    viewModel: TopPageViewModel,
    private val callback: ChargeFlowCallback
) : (@ParameterName(name = "topPage") TopPage, @ParameterName(name = "req") RcashEkycGetEkycAuthRequestBean?, @ParameterName(name = "res") RawDataWithError<RcashEkycGetEkycAuthResultBean>) -> Unit {
    override fun invoke(
        topPage: TopPage,
        req: RcashEkycGetEkycAuthRequestBean?,
        res: RawDataWithError<RcashEkycGetEkycAuthResultBean>
    ) {
        val data = res.data
        if (data != null) {
            val status = data.ekycAuthStatus
            val completed = data.isEkycCompletedDevice
            // hasGrace is true exactly when the server sent a grace deadline; it becomes
            // launchFlow's second argument, which BankChargeLauncher stores as record.visible.
            val deadline = data.graceDeadline
            val hasGrace = deadline != null
            val noCompleteDialog = ShowNoCompleteDialogAction(
                topPage,
                deadline,
                callback,
                hasGrace
            )
            val errorDialog = ShowErrorDialogAction(topPage)
            val authNav = AuthStatusNavigation(topPage, status)
            when (status) {
                // A missing or UNKNOWN status is handled as an error, not as an incomplete
                // verification.
                null, RcashEkycGetEkycAuthResultBean.EkycAuthStatus.UNKNOWN -> errorDialog.invoke()
                COMPLETED -> callback.launchFlow(topPage, hasGrace)
                UNAPPLIED -> noCompleteDialog.invoke()
                // For RECONFIRMATION_REQUIRED, APPLYING and REJECTED the device flag decides: a
                // completed device goes straight to the charge flow, and a null or unlisted flag
                // shows the error dialog.
                RECONFIRMATION_REQUIRED ->
                    when (completed) {
                        COMPLETED_DEVICE -> callback.launchFlow(topPage, hasGrace)
                        NOT_COMPLETED_DEVICE ->
                            if (deadline != null) noCompleteDialog.invoke() else authNav.invoke()
                        else -> errorDialog.invoke()
                    }
                // DEVICE_UNCONFIRMED ignores the device flag and branches only on whether a
                // deadline is present.
                DEVICE_UNCONFIRMED ->
                    if (deadline != null) noCompleteDialog.invoke() else authNav.invoke()
                APPLYING ->
                    when (completed) {
                        COMPLETED_DEVICE -> callback.launchFlow(topPage, hasGrace)
                        // Example: APPLYING with NOT_COMPLETED_DEVICE and a deadline launches the
                        // flow with true, the value hasGrace holds here; without a deadline the
                        // status dialog is shown instead.
                        NOT_COMPLETED_DEVICE ->
                            if (deadline != null) callback.launchFlow(topPage, true) else authNav.invoke()
                        else -> errorDialog.invoke()
                    }
                REJECTED ->
                    when (completed) {
                        COMPLETED_DEVICE -> callback.launchFlow(topPage, hasGrace)
                        NOT_COMPLETED_DEVICE -> authNav.invoke()
                        else -> errorDialog.invoke()
                    }
                // BLOCKED always shows the status dialog; a status not listed reaches the empty
                // else branch, so nothing is shown and no progress dialog is dismissed.
                BLOCKED -> authNav.invoke()
                else -> {
                }
            }
        } else {
            val error = res.toAppError(topPage)
            if (error is DucServerError) {
                val code = error.codeStr
                // Each of these two server codes gets a dialog filled by EkycDialogs; the second
                // one also receives the error's localized message.
                if (code == "13900012001") {
                    val params = DialogParams()
                    EkycDialogs.fillCode13900012001(params, topPage)
                    ProgressDialogFragment.dismissIfShowing(topPage)
                    StandardAlertDialogFragment.showReplacing(topPage, params)
                } else if (code == "15101012001") {
                    val params = DialogParams()
                    EkycDialogs.fillCode15101012001(topPage, error.localizedMessage, params)
                    ProgressDialogFragment.dismissIfShowing(topPage)
                    StandardAlertDialogFragment.showReplacing(topPage, params)
                } else {
                    // Any other server code, and any error that is not a DucServerError, goes to
                    // the generic error screen.
                    ProgressDialogFragment.dismissIfShowing(topPage)
                    ErrorNavigator.showError(topPage, error, null, true)
                }
            } else {
                ProgressDialogFragment.dismissIfShowing(topPage)
                ErrorNavigator.showError(topPage, error, null, true)
            }
        }
    }
}
