/*
 * Bridges native authentication and a web-based point charge page. Outgoing replies are JSON
 * messages encrypted with the session key and posted to postDataString. Incoming request names are
 * mapped to failure replies. authOperationState records which async auth result is expected, so
 * the result handlers act once and only in the matching step. The three lateinit collaborators
 * must be assigned before any send, selection or handler call. Otherwise, Kotlin throws on access.
 */
package jp.belvevio.edyapp.android.view.charge

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.auth3.UserAuthorizationViewModel
import app.cancel.ErrorChecker
import app.charge.CryptoHelper
import app.charge.UrlUtils
import app.charge.callback.AuthErrorNegativeListener
import app.charge.callback.AuthErrorPositiveListener
import app.charge.callback.ChargeReauthDialogListener
import app.charge.callback.ChargeRetryDialogListener
import app.charge.callback.ErrorDialogCancelListener
import app.charge.callback.ErrorDialogPositiveListener
import app.charge.callback.LocalizedErrorDismissListener
import app.charge.callback.UserAuthorizationCoroutine
import kotlinx.coroutines.Dispatchers as AppDispatchers
import app.coroutines.CoroutineLauncher
import app.dialog.StandardAlertDialogFragment
import params.DialogParams
import app.dialog2.DialogButtonClickAdapter
import app.dialog2.DialogCancelAdapter
import app.error.AppError
import app.errordialog.ErrorDialogFactory
import app.model4.EdyNoSession
import androidx.lifecycle.viewModelScope
import felica.model.CardDetails
import org.json.JSONObject

/**
 * The LiveData fields come from SavedStateHandle, so they survive process recreation; each default
 * is used only when its key is absent.
 */
class PointChargeViewModel(application: Application, savedState: SavedStateHandle) :
    AndroidViewModel(application) {
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel
    lateinit var authTypeSelectViewModel: ChargeAuthViewModel
    lateinit var pointChargeModel: EdyNoSession

    /**
     * startCredentialAuth sets CHARGE; each handler checks for its own step and resets it to NONE
     * before acting.
     */
    enum class ChargeStep {
        NONE,
        SELECT_BIOMETRIC_AUTH,
        CHARGE,
    }

    /**
     * WebView の postDataString 保持用
     */
    val postDataString: MutableLiveData<String> = savedState.getLiveData("JAVA_SCRIPT_POST_DATA_STRING", "")
    // プログレス状態
    val progressDialogState: MutableLiveData<Boolean> = savedState.getLiveData("PROGRESS_DIALOG_STATE", false)
    /**
     * Set to true by ChargeAuthResultHandler on a validation error; a later
     * InvalidRequestException then shows the return dialog.
     */
    val idMismatchState: MutableLiveData<Boolean> = savedState.getLiveData("ID_MISMATCH", false)
    // 認証処理の状態
    val authOperationState: MutableLiveData<ChargeStep> =
        savedState.getLiveData("ADDITIONAL_AUTH_OPERATION", ChargeStep.NONE)

    companion object {
        // auth_mode is the enum ordinal, so reordering ChargeAuthType changes the number sent. In
        // Android's org.json, putting null removes the key, so error_code is not present in the
        // output.
        fun sendPrechargeAuthResult(viewModel: PointChargeViewModel, success: Boolean) {
            viewModel.sendToWeb(
                JSONObject()
                    .put("type", "return_precharge_authenticate")
                    .put(
                        "payload",
                        JSONObject()
                            .put("success", success)
                            .put("auth_mode", viewModel.pointChargeModel.authType.ordinal)
                            .put("password_required", false)
                            .put("error_code", null),
                    )
                    .toString(),
            )
        }

        // Sets the step to CHARGE before launching, so ChargeAuthResultHandler accepts the result.
        // The coroutine runs on Main in viewModelScope and is cancelled when the view model is
        // cleared.
        fun startCredentialAuth(
            viewModel: PointChargeViewModel,
            passwordRequired: Boolean = false,
        ) {
            val loginTypes =
                setOf(
                    UserAuthorizationViewModel.LoginTokenType.RA_COOKIE,
                    UserAuthorizationViewModel.LoginTokenType.EXCHANGE_TOKEN,
                )
            viewModel.authOperationState.postValue(ChargeStep.CHARGE)
            CoroutineLauncher.launch(
                viewModel.viewModelScope,
                AppDispatchers.Main,
                UserAuthorizationCoroutine(
                    viewModel,
                    loginTypes,
                    false,
                    passwordRequired,
                ),
            )
        }

        // Both the positive button and the dialog action are bound to this view model.
        fun showErrorDialog(viewModel: PointChargeViewModel, fragment: FragmentActivity) {
            val alertDialog =
                DialogParams().apply {
                    this.title = fragment.getString(2131755285)
                    this.message = fragment.getString(2131755284)
                    this.positiveListener = ErrorDialogPositiveListener(viewModel)
                    this.action = ErrorDialogCancelListener(viewModel)
                }
            StandardAlertDialogFragment.showDialog(fragment, alertDialog)
        }

        // Only cancellation errors get a dismiss listener; other errors close with no extra
        // callback.
        fun showLocalizedError(pointCharge: PointChargeCustomWebView, localizedError: AppError) {
            val alertDialog = ErrorDialogFactory.createDialogParams(pointCharge, localizedError)
            if (ErrorChecker.isCancellation(localizedError)) {
                alertDialog.dismissListener = LocalizedErrorDismissListener(pointCharge)
            }
            StandardAlertDialogFragment.showDialog(pointCharge, alertDialog)
        }
    }

    /**
     * Uses the model's current auth type and the token subject, so callers set authType first.
     */
    fun selectAuthType() {
        this.authTypeSelectViewModel.handleNextChargeAuth(
            this.pointChargeModel.authType,
            this.pointChargeModel.tokenInfo.subject,
        )
    }

    /**
     * Wraps any reply in a "native_to_web" envelope. The message is AES-GCM encrypted with the
     * session secretKey, and the payload joins the pair's two parts with a dot. postValue means
     * observers see only the latest posted string.
     */
    fun sendToWeb(message: String) {
        val json = JSONObject()
        json.put("type", "native_to_web")
        val encrypted = CryptoHelper.encryptAesGcm(this.pointChargeModel.secretKey, message)
        json.put("payload", "${encrypted.first}.${encrypted.second}")
        this.postDataString.postValue(json.toString())
    }

    /**
     * A web request named "return_native_auth" or "return_precharge_authenticate" gets a failure
     * reply of that type; any other string is ignored.
     */
    fun dispatchWebMessage(message: String) {
        if (message == "return_native_auth") {
            sendNativeAuthResult(false)
        } else if (message == "return_precharge_authenticate") {
            sendPrechargeAuthResult(this, false)
        }
    }

    /**
     * Takes edy_balance from recordIndex and idm from issuerId. apl_key is a signature from
     * UrlUtils.createSignature over the issuerId and edyNo.
     */
    fun sendFeliCaInfo(context: Context, feliCaBean: CardDetails) {
        val authMode = this.pointChargeModel.authType.ordinal
        val aplKey = UrlUtils.createSignature(context, feliCaBean.issuerId, feliCaBean.edyNo)
        val json =
            JSONObject()
                .put(
                    "type",
                    "return_charge_screen_info",
                )
                .put(
                    "payload",
                    JSONObject()
                        .put("edy_balance", feliCaBean.recordIndex)
                        .put("auth_mode", authMode)
                        .put("omni", true)
                        .put("idm", feliCaBean.issuerId)
                        .put("apl_key", aplKey),
                )
                .toString()
        this.sendToWeb(json)
    }

    /**
     * Unlike the precharge reply, this payload carries only success and auth_mode.
     */
    fun sendNativeAuthResult(success: Boolean) {
        val json =
            JSONObject()
                .put("type", "return_native_auth")
                .put(
                    "payload",
                    JSONObject()
                        .put("success", success)
                        .put("auth_mode", this.pointChargeModel.authType.ordinal),
                )
                .toString()
        this.sendToWeb(json)
    }

    /**
     * Not cancelable, so the user must choose a button. Both buttons and the action get
     * responseType, so any reply they send uses that message type.
     */
    fun showAuthErrorDialog(view: PointChargeCustomWebView, responseType: String) {
        val alertDialog = DialogParams().apply {
            this.cancelable = false
            this.title = view.getString(2131755283)
            this.message = view.getString(2131755282)
            this.positiveListener = DialogButtonClickAdapter(AuthErrorPositiveListener(this@PointChargeViewModel, responseType))
            this.negativeText = view.getString(2131755281)
            this.negativeListener = DialogButtonClickAdapter(
                AuthErrorNegativeListener(
                    this@PointChargeViewModel,
                    responseType,
                ),
            )
            this.action = ChargeRetryDialogListener(this@PointChargeViewModel, responseType)
        }
        StandardAlertDialogFragment.showDialog(view, alertDialog)
    }

    /**
     * Sets only a title and negative text; any dismissal goes to ChargeReauthDialogListener with
     * responseType.
     */
    fun showRetryDialog(view: PointChargeCustomWebView, responseType: String) {
        val alertDialog = DialogParams().apply {
            this.title = view.getString(2131755289)
            this.negativeText = view.getString(2131755290)
            this.dismissListener =
                DialogCancelAdapter(ChargeReauthDialogListener(this@PointChargeViewModel, responseType))
        }
        StandardAlertDialogFragment.showDialog(view, alertDialog)
    }
}
