/*
 * Implements both a response callback and a dialog step, but only the dialog side acts: the
 * response handler is empty. showError builds confirm-dialog parameters, sets a retry progress,
 * two updaters and a formatted message, then shows the progress dialog. The other three methods
 * post to that same dialog without building parameters: showCaution posts 30, showInfo posts 40
 * with a new message, and showNotice posts 80.
 */
package app.dialogs

import androidx.fragment.app.FragmentActivity
import api.ApiCall
import edy.net.request.ApiResponse
import app.api.ResponseCallback
import app.charge.ErrorHandler
import app.dialog.ProgressDialogFragment
import params.ConfirmDialogParams
import app.dialog3.DialogStep
import app.steps.ProgressValueUpdater as DefaultProgressUpdater
import app.steps.ProgressMessageUpdater

open class ErrorDialogCallbacks() : ResponseCallback, DialogStep {
    override fun onResponse(call: ApiCall?, response: ApiResponse) {}
    override fun showError(fragmentActivity: FragmentActivity) {
        val confirmDialogParams: ConfirmDialogParams = ConfirmDialogParams()
        // This runs before the assignments below, so any updater or message it sets on these
        // params is replaced by them.
        ErrorHandler.setRetryProgress(confirmDialogParams, fragmentActivity)
        confirmDialogParams.updater = DefaultProgressUpdater()
        confirmDialogParams.fallbackUpdater = ProgressMessageUpdater()
        // The outer resource is a format string, and the second resource string is its single
        // argument.
        confirmDialogParams.message =
            fragmentActivity.getString(
                2131756244,
                fragmentActivity.getString(2131755528)
            )
        ProgressDialogFragment.show(fragmentActivity, confirmDialogParams)
    }

    override fun showCaution(fragmentActivity: FragmentActivity) {
        ProgressDialogFragment.postProgress(false, fragmentActivity, 30)
    }

    override fun showInfo(fragmentActivity: FragmentActivity) {
        // The message is built the same way as in showError, but with a different outer format
        // resource.
        ProgressDialogFragment.postProgress(
            false,
            fragmentActivity,
            40,
            fragmentActivity.getString(
                2131756243,
                fragmentActivity.getString(2131755528)
            )
        )
    }

    override fun showNotice(fragmentActivity: FragmentActivity) {
        ProgressDialogFragment.postProgress(false, fragmentActivity, 80)
    }
}
