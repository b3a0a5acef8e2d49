/*
 * Carries the authorization view model for the ChargeConfigUnset flow and provides the shared
 * failure path used when its token or cookie fetch returns no data.
 */
package braroza

import app.errordialog.ErrorDialogFactory
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.error.AppError
import app.auth3.UserAuthorizationViewModel
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.cancel.ErrorChecker
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigUnset
import app.auth.request.InvalidRequestException

class ChargeConfigUnsetViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * It must be assigned before the click listener fetches a token; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel

    companion object {
        @JvmStatic
        fun handleError(viewModel: ChargeConfigUnsetViewModel, unset: ChargeConfigUnset, error: AppError) {
            // Progress is dismissed for every error, but one caused by InvalidRequestException
            // ends here with no dialog.
            ProgressDialogFragment.dismissIfShowing(unset)
            if (error.cause !is InvalidRequestException) {
                val dialogParams = ErrorDialogFactory.create(unset, error)
                if (ErrorChecker.shouldClearSession(error)) {
                    // Session-clearing errors get kind 0, so closing the dialog opens the top page
                    // and finishes this screen.
                    dialogParams.dismissListener = DialogButtonAction(unset, 0)
                }
                StandardAlertDialogFragment.showDialog(unset, dialogParams)
            }
        }
    }
}
