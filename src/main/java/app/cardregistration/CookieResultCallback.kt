/*
 * Receives the result of an artifact-string fetch on the registration-complete screen. A non-null
 * string is used as the cookie. Together with the current ID token and the exchange token, it
 * requests the charge method for a credit-card charge, and ChargeMethodCallback receives the
 * reply. A null string dismisses the progress dialog and shows an error dialog, unless the error's
 * cause is the aliased CancelledException. Fatal errors also get a dismiss listener.
 */
package app.cardregistration

import app.cancel.ErrorChecker
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.edy.request.BankChargeRequester
import payment.model.ChargeSetting as ChargeType
import app.errordialog.ErrorDialogFactory
import app.auth2.AppAuthErrorInfo.CancelledException as HandledException
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationComplete

class CookieResultCallback(
  val viewModel: CardRegistrationCompleteViewModel,
  val activity: CardRegistrationComplete,
  val exchangeToken: String
) : (RawDataWithError<*>) -> Unit {

  override fun invoke(cookieWithError: RawDataWithError<*>) {
    // Non-null data that is not a String throws ClassCastException here.
    val cookie = cookieWithError.data as String?
    if (cookie != null) {
      val userId = viewModel.userAuthorizationViewModel.currentIdToken().toString()
      val applicationContext = activity.applicationContext
      val listener = CardRegistrationComplete.ChargeMethodCallback(activity, userId, cookie, exchangeToken)
      val detail = activity.registrationState.createRequest()
      BankChargeRequester.getChargeMethod(applicationContext, listener, detail.label, detail.name, ChargeType.RAKUTEN_CREDIT_CARD_CHARGE, userId, cookie)
    } else {
      ProgressDialogFragment.dismiss(activity)
      val error = cookieWithError.getError(activity.applicationContext)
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
