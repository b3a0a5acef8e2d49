/*
 * Handles the login result for the migration screen. A token pair stores the ID token and RA
 * cookie in the operation context and runs a check-only CheckFlow. A failure dismisses the
 * progress and shows an error dialog.
 */
package app.melmebex

import app.auth.request.InvalidRequestException
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyTypeSelect
import jp.belvevio.edyapp.android.view.top.TopPage
import livedata.AsyncResult

class TokenResultLambda(val viewModel: MigrationViewModel, val activity: MobileMigrationEdyTypeSelect) : Function1<AsyncResult<*>, Unit> {
  override fun invoke(tokenAndRaCookieWithError: AsyncResult<*>) {
    val actions = viewModel.MigrationActions()
    val pair = tokenAndRaCookieWithError.data as Pair<*, *>?
    if (pair != null) {
        TopPage.markRestartNeeded()
        val op = viewModel.operationContext.value!!
        op.token = viewModel.userAuthorizationViewModel.currentIdToken().toString()
        // A null second element of the pair becomes an empty string.
        op.raCookie = (pair.second as String?).orEmpty()
        actions.checkAndRegister(activity, false)
    } else {
        ProgressDialogFragment.dismissIfShowing(activity)
        val error = tokenAndRaCookieWithError.toAppError(activity)
        val cause = error.cause
        // A failure caused by InvalidRequestException gets no dialog; only the progress is
        // dismissed.
        if (cause !is InvalidRequestException) {
            StandardAlertDialogFragment.showDialog(activity, ErrorDialogFactory.createErrorDialog(activity, error))
        }
    }
  }
}
