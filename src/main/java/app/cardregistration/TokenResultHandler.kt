/*
 * Receives the result of a token request and chains it into a second fetch. A non-null Token
 * passes token.a to a CookieResultCallback as its exchange token, and the artifact-string fetch
 * then invokes that callback. On failure the progress dialog is dismissed. Unless the cause is the
 * aliased CancelledException, an error dialog is shown, and fatal errors add a dismiss listener.
 */
package app.cardregistration

import app.cancel.ErrorChecker
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.errordialog.ErrorDialogFactory
import app.auth2.AppAuthErrorInfo.CancelledException as HandledException
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationComplete
import r10.one.auth.Token

class TokenResultHandler(
  val viewModel: CardRegistrationCompleteViewModel,
  val activity: CardRegistrationComplete
) : (DataWithError<*>) -> Unit {

  override fun invoke(tokenWithError: DataWithError<*>) {
    val token = tokenWithError.data as Token?
    if (token != null) {
      val exchangeToken = token.a
      viewModel.userAuthorizationViewModel.fetchArtifactString(CookieResultCallback(viewModel, activity, exchangeToken))
    } else {
      ProgressDialogFragment.dismiss(activity)
      val error = tokenWithError.getError(activity.applicationContext)
      // Errors whose cause was already handled show no dialog
      if (error.cause !is HandledException) {
        val params = ErrorDialogFactory.create(activity, error)
        if (ErrorChecker.isFatal(error)) {
          params.dismissListener = CardRegistrationCompleteDialogListener(activity)
        }
        StandardAlertDialogFragment.showDialog(activity, params)
      }
    }
  }
}
