/*
 * Holds the authorization view model that the card charge callbacks use, and a shared error
 * routine. That routine closes the progress dialog and shows an alert on the confirm screen.
 */
package app.charge.callback

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.auth.request.InvalidRequestException
import app.auth3.UserAuthorizationViewModel
import app.cancel.ErrorChecker
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.error.AppError
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.android.view.charge.CardChargeSettingConfirm

class CardChargeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Must be assigned before the token and cookie handlers read it, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel

    companion object {

        fun showError(viewModel: CardChargeViewModel, confirm: CardChargeSettingConfirm, error: AppError) {
            ProgressDialogFragment.dismissIfShowing(confirm)
            // When the error's cause is InvalidRequestException, only the progress dialog is
            // dismissed and no alert appears.
            if (error.cause !is InvalidRequestException) {
                val params = ErrorDialogFactory.createParams(confirm, error)
                // A cancel error also gets a dismiss action that returns to the charge setting.
                if (ErrorChecker.isCancelError(error)) {
                    params.dismissAction = CardChargeSettingReturnDialogAction(confirm)
                }
                StandardAlertDialogFragment.showDialog(confirm, params)
            }
        }
    }
}
