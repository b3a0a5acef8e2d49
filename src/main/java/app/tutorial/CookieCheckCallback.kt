/*
 * Runs after the sign-in cookie check. On success, it stores the current ID token in the operation
 * context and requests device card info, which CardInfoCallback handles. On failure, it closes the
 * progress dialog and chooses between a session-expired alert, closing the tutorial, or a generic
 * error dialog that resets the operation when dismissed.
 */
package app.tutorial

import jp.belvevio.edyapp.R
import app.auth.request.InvalidRequestException
import app.charge.AppPrefs
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import params.DialogParams
import app.edy.request.DeviceCardRequests
import app.errordialog.ErrorDialogFactory
import app.session.isSessionExpired
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.gateway.ActivityResultCallback
import jp.belvevio.edyapp.android.view.tutorial.Tutorial

/**
 * Cookie 情報チェック後に呼ばれるコールバック。
 */
class CookieCheckCallback(
    private val viewModel: TutorialViewModel,
    private val tutorial: Tutorial
) : (RawDataWithError<String?>?) -> Unit {

    override fun invoke(cookieWithError: RawDataWithError<String?>?) {
        // TutorialActions keeps only the view model, so this new instance sees the same saved
        // operation context as every other one.
        val actions = TutorialActions(viewModel)
        // A null argument throws here; after this line the value is smart-cast to non-null.
        cookieWithError!!
        val token = viewModel.userAuthorizationViewModel.currentIdToken().toString()
        val activity = tutorial
        if (cookieWithError.data != null) {
            // If no operation context is stored, the token is not saved, but the card request is
            // still sent with it.
            actions.getOperationContext()?.token = token
            DeviceCardRequests.getDeviceCardInfo(
                activity.applicationContext,
                ActivityResultCallback(activity, CardInfoCallback(actions), null),
                token
            )
        } else {
            ProgressDialogFragment.dismissIfShowing(activity)
            val error = cookieWithError.toError(activity)
            // The alert appears only for an expired session when the login/logout preference is
            // set. It returns early, and its dismissal clears the session through DismissHandler.
            if (error.isSessionExpired()) {
                if (AppPrefs.PrefKey.IS_OPERATION_USER_LOGIN_LOGOUT.getValue(activity)) {
                    val params = DialogParams().apply {
                        cancelable = false
                        message = activity.getString(R.string.D0023)
                        positiveText = activity.getString(R.string.B0008)
                        dismissListener = DismissHandler()
                    }
                    StandardAlertDialogFragment.showDialog(activity, params)
                    return
                }
            }

            // An InvalidRequestException cause closes the tutorial without a dialog.
            if (error.cause is InvalidRequestException) {
                activity.finish()
            } else {
                val params = ErrorDialogFactory.create(activity, error).apply {
                    dismissListener = ResetOperationListener()
                }
                StandardAlertDialogFragment.showDialog(activity, params)
            }
        }
    }
}
