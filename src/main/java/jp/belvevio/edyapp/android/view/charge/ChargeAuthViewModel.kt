/*
 * Holds the state that the charge authentication steps share, and reacts to authorization errors.
 * handleNextChargeAuth stores the chosen authentication mode for the next charge through
 * AutoChargeSettings, or clears it directly in AppPrefs. handleError branches on the cause of an
 * AppError. An InvalidRequestException hides progress, and shows an ID-mismatch dialog only if an
 * earlier ValidationException set the flag. A ValidationException sets that flag and logs out. Any
 * other cause shows a generic error dialog. Both flags live in the SavedStateHandle, and
 * userAuthViewModel must be assigned before handleError or refreshCredentials runs.
 */
package jp.belvevio.edyapp.android.view.charge

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import app.auth3.UserAuthorizationViewModel
import app.auth3.UserAuthorizationViewModel.LoginTokenType
import base.BaseActivity
import app.charge.callback.ChargeAuthResultAction
import app.charge.callback.TopPageActivityDialogListener
import app.charge.callback.TopPageDialogListener
import app.cancel.ErrorChecker
import app.charge.AppPrefs
import app.charge.AutoChargeSettings
import app.dialog.StandardAlertDialogFragment
import app.errordialog.ErrorDialogFactory
import app.error.AppError
import jp.belvevio.edyapp.R
import params.DialogParams
import app.auth.request.InvalidRequestException
import app.auth2.AppAuthErrorInfo.ValidationException

class ChargeAuthViewModel(
    application: Application,
    state: SavedStateHandle,
) : AndroidViewModel(application) {
    /**
     * AUTH_TYPE_NONE reaches the else branch of handleNextChargeAuth, which clears both the stored
     * type and the subject hash.
     */
    enum class ChargeAuthType {
        AUTH_TYPE_NONE,
        AUTH_TYPE_BIOMETRICS,
        AUTH_TYPE_PASSWORD
    }

    companion object {
        /**
         * These keys hold the two flags below in the SavedStateHandle, so their values outlive
         * recreation of this view model.
         */
        private const val KEY_ID_MISMATCH = "ID_MISMATCH"

        private const val KEY_PROGRESS_DIALOG_STATE = "PROGRESS_DIALOG_STATE"
    }

    /**
     * The host must assign this before handleError or refreshCredentials is called; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var userAuthViewModel: UserAuthorizationViewModel

    /** The web views' name for [userAuthViewModel]. */
    var userAuthorizationViewModel: UserAuthorizationViewModel
        get() = userAuthViewModel
        set(value) {
            userAuthViewModel = value
        }

    /**
     * Starts as false and becomes true on a ValidationException. A later InvalidRequestException
     * reads it to decide whether the mismatch dialog appears.
     */
    val idMismatchState = state.getLiveData(KEY_ID_MISMATCH, false)

    /** プログレスダイアログの表示中かどうか **/
    val progressDialogState = state.getLiveData(KEY_PROGRESS_DIALOG_STATE, false)

    /**
     * 次回チャージ認証設定をストレージに保存、もしくはストレージから削除する
     * @param nextChargeAuthType チャージ認証設定種別
     * @param subject 生体認証使用時の、生体認証登録アカウントのIDハッシュ値
     */
    fun handleNextChargeAuth(
        nextChargeAuthType: ChargeAuthType,
        subject: String,
    ) {
        val context = this@ChargeAuthViewModel.getApplication<Application>().applicationContext
        when (nextChargeAuthType) {
            ChargeAuthType.AUTH_TYPE_BIOMETRICS ->
                AutoChargeSettings.setBiometricsAuth(
                    context,
                    subject,
                )
            ChargeAuthType.AUTH_TYPE_PASSWORD ->
                AutoChargeSettings.setPasswordAuth(
                    context,
                )
            else -> {
                // Clearing writes the NONE value together with a null subject hash, so no
                // biometric account stays linked to the setting.
                AppPrefs.PrefKey.CHARGE_AUTH_TYPE.setValue(
                    context,
                    AutoChargeSettings.AuthType.NONE.value,
                )
                AppPrefs.PrefKey.CHARGE_AUTH_SUBJECT_HASH_OF_BIOMETRICS_ENABLED_ACCOUNT.setValue(
                    context,
                    null,
                )
            }
        }
    }

    fun handleError(
        activity: BaseActivity,
        localizedError: AppError,
    ) {
        val cause = localizedError.cause
        val isInvalidRequest = cause is InvalidRequestException
        val isValidationException = cause is ValidationException

        val idMismatchState = this.idMismatchState
        val progressDialogState = this.progressDialogState

        // An InvalidRequestException handled after a ValidationException shows the mismatch
        // dialog. One handled on its own only hides progress.
        if (isInvalidRequest) {
            progressDialogState.value = false

            // IDが一致しない場合はエラーダイアログを表示する
            if (idMismatchState.value == true) {
                val errParams = DialogParams()
                errParams.message = activity.getString(R.string.common_transition_authorization_error_1)
                errParams.positiveText = activity.getString(R.string.common_transition_authorization_error_2)
                errParams.dismissListener = TopPageDialogListener(activity)
                StandardAlertDialogFragment.showDialog(activity, errParams)
            }
        } else if (isValidationException) {
            // ID不一致として記録し、ログアウトする
            idMismatchState.value = true
            // The progress flag is left as it is here. ChargeAuthResultAction receives this view
            // model, the activity and the original error for the logout result.
            userAuthViewModel.logout(ChargeAuthResultAction(this, activity, localizedError))
        } else {
            progressDialogState.value = false

            val errorDialogParams = ErrorDialogFactory.create(activity, localizedError)

            // Cancel errors get their own dismiss listener; other errors keep whatever
            // ErrorDialogFactory set.
            if (ErrorChecker.isCancelError(localizedError)) {
                errorDialogParams.dismissListener = TopPageActivityDialogListener(activity)
            }

            StandardAlertDialogFragment.showDialog(activity, errorDialogParams)
        }
    }

    /**
     * Requests fresh tokens of the given types through the shared authorization view model; the
     * set is passed on unchanged.
     */
    fun refreshCredentials(credentialTypes: Set<LoginTokenType>) {
        userAuthViewModel.login(credentialTypes)
    }
}
