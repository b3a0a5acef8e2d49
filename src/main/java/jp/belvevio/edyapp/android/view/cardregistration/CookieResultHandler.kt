/*
 * Receives the cookie result for the confirm screen and then either sends the registration request
 * or shows an error. A non-null value starts MyPageRequests.registerMyPageEdy with a
 * MyPageRegistrationCallback built for the same activity and card. A null value is turned into an
 * error dialog after the progress dialog closes.
 */
package jp.belvevio.edyapp.android.view.cardregistration

import android.app.Application
import android.content.Context
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.cancel.ErrorChecker
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import app.cardregistration.CardRegistrationDialogListener
import app.edy.request.MyPageRequests

class CookieResultHandler(
    cardRegistrationViewModel: CardRegistrationViewModel,
    cardRegistrationConfirm: CardRegistrationConfirm,
    application: Application
) : Function1<RawDataWithError<String?>, Unit> {
    val viewModel = cardRegistrationViewModel
    val confirmActivity = cardRegistrationConfirm
    val appContext: Context = application

    override fun invoke(cookieWithError: RawDataWithError<String?>) {
        val c = CardRegistrationViewModel
        val token = cookieWithError.data as String?
        val activity = confirmActivity
        val vm = viewModel
        if (token != null) {
            // The id token is converted to a string once and used both in the callback and in the
            // request. Each resolveCardBean call reads the transition parameter again; if it is
            // missing, each call reports once and returns its own empty CardDetails.
            val idToken = vm.userAuthorizationViewModel.currentIdToken().toString()
            MyPageRequests.registerMyPageEdy(
                activity,
                CardRegistrationConfirm.MyPageRegistrationCallback(
                    activity,
                    c.resolveCardBean(vm),
                    idToken,
                    token
                ),
                c.resolveCardBean(vm).edyNo,
                c.resolveCardBean(vm).issuerId,
                idToken
            )
        } else {
            val ctx = appContext
            val error = cookieWithError.toError(ctx)
            val params = ErrorDialogFactory.create(ctx, error)
            ProgressDialogFragment.dismissIfShowing(activity)
            // Only authorization errors get CardRegistrationDialogListener on the positive button.
            // Other errors keep whatever listener ErrorDialogFactory set.
            if (ErrorChecker.isAuthError(error)) {
                params.positiveListener = CardRegistrationDialogListener(vm)
            }
            StandardAlertDialogFragment.showDialog(activity, params)
        }
    }
}
