/*
 * Bridges a native charge flow and a web page by building JSON messages, encrypting them and
 * setting them on javaScriptPostData. Each message has a "type" ("return_initialize",
 * "return_native_auth" or "return_charge_result") and a payload. additionalAuthOperation is shared
 * with the two result callbacks: authenticate sets CHARGE before logging in, and each callback
 * acts only on its own operation and resets it to NONE. The lateinit collaborators must be
 * assigned before any method that uses them runs. The LiveData backed by SavedStateHandle keep the
 * post data, progress state, mismatch flag and pending operation across recreation.
 */
package jp.belvevio.edyapp.android.view.charge

import app.dialog.StandardAlertDialogFragment
import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.charge.callback.ActivityTopPageListener
import app.charge.callback.AuthRetryListener
import app.charge.callback.AuthTypeSelectListener
import app.charge.callback.NativeAuthResultListener
import app.charge.callback.CallerOperationListener
import app.charge.callback.ChargeDisableListener
import app.charge.callback.ChargeRetryListener
import app.charge.callback.OperationResultListener
import params.DialogParams
import app.error.AppError
import app.cancel.ErrorChecker
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.dialog2.DialogButtonClickAdapter
import app.dialog2.DialogCancelAdapter
import app.model4.CardDeviceSession
import org.json.JSONArray
import org.json.JSONObject
import app.edy.errors.ApplicationShareInfo
import app.auth3.UserAuthorizationViewModel
import app.charge.AppPrefs
import app.charge.AppUtils
import app.charge.CardUtils
import app.charge.CryptoHelper
import app.charge.UrlUtils
import javax.crypto.SecretKey

class EdyToCashChargeViewModel(application: Application, state: SavedStateHandle): AndroidViewModel(application) {

    /**
     * Records which pending authentication a result callback should handle. NONE means no result
     * is expected.
     */
    enum class ChargeAuthOperation {
        NONE,
        SELECT_BIOMETRIC_AUTH,
        CHARGE,
    }

    /**
     * These are assigned from outside after construction. Any use before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel
    lateinit var authTypeSelectViewModel: ChargeAuthViewModel
    lateinit var edyToCashChargeModel: CardDeviceSession

    /**
     * Each value is restored from saved state under its key. The defaults are an empty string,
     * false, false and NONE.
     */
    val javaScriptPostData = state.getLiveData("JAVA_SCRIPT_POST_DATA_STRING", "")
    val progressDialogState = state.getLiveData("PROGRESS_DIALOG_STATE", false)
    val idMismatch = state.getLiveData("ID_MISMATCH", false)
    /**
     * Both result callbacks read this value to decide whether a result belongs to them.
     */
    val additionalAuthOperation =  state.getLiveData("ADDITIONAL_AUTH_OPERATION", ChargeAuthOperation.NONE)

    companion object {
        /**
         * オススメの生体認証を表示するためのダイアログ
         * @param viewModel
         * @param fragmentActivity
         */
        @JvmStatic
        fun showConfirmDialog(viewModel: EdyToCashChargeViewModel, fragmentActivity: FragmentActivity) {
            DialogParams().run {
                title = fragmentActivity.getString(R.string.edy_use_recommended_biometrics_detail)
                positiveText = fragmentActivity.getString(R.string.edy_confirm_use)
                positiveListener = AuthTypeSelectListener(viewModel)
                dismissListener = ChargeDisableListener(viewModel)
                // cancelled without a choice: the page's native authentication fails
                cancelListener = NativeAuthResultListener(viewModel)
                StandardAlertDialogFragment.showDialog(fragmentActivity, this)
            }

        }

        @JvmStatic
        fun sendChargeResult(viewModel: EdyToCashChargeViewModel, code: Int) {
            // This always reports failure. For example, code 6 gives
            // {"success":false,"auth_mode":n,"password_required":false,"error_code":6}, where n is
            // the ordinal of the current authType, wrapped in a "return_charge_result" message.
            val payload = JSONObject().apply {
                put("success", false)
                put("auth_mode", viewModel.edyToCashChargeModel.authType.ordinal)
                put("password_required", false)
                put("error_code", code)
            }
            val result = JSONObject().apply {
                put("type", "return_charge_result")
                put("payload", payload)
            }.toString()
            viewModel.postToWeb(result)
        }

        /**
         * 認証を実行する
         * @param viewModel
         * @param usePasscodeIfNoAvailable
         * @param authOperationFlags
         */
        @JvmStatic
        fun authenticate(viewModel: EdyToCashChargeViewModel, usePasscodeIfNoAvailable: Boolean, authOperationFlags: Int) {
            // Login requests both the RA_COOKIE and the EXCHANGE_TOKEN token types.
            val tokenTypes = setOf(UserAuthorizationViewModel.LoginTokenType.RA_COOKIE, UserAuthorizationViewModel.LoginTokenType.EXCHANGE_TOKEN)

            // Bit value 4 in authOperationFlags forces the passcode fallback off. For example,
            // flags 5 with usePasscodeIfNoAvailable true gives false, while flags 3 keeps true.
            val allowPasscode = if ((authOperationFlags and 4) != 0) false else usePasscodeIfNoAvailable

            // This is set before login starts so that CredentialResultCallback treats the result
            // as its own. It uses setValue, so the caller must be on the main thread.
            viewModel.additionalAuthOperation.value = ChargeAuthOperation.CHARGE

            // Login is launched on the main dispatcher in viewModelScope, so it is cancelled if
            // the view model is cleared.
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                viewModel.userAuthorizationViewModel.login(
                    tokenTypes,
                    false,
                    allowPasscode
                )
            }
        }

        /**
         * ローカライズされたエラーをダイアログとして表示する
         */
        @JvmStatic
        fun showLocalizedError(activity: EdyToCashChargeCustomWebView, localizedError: AppError) {
            val params = ErrorDialogFactory.create(activity, localizedError)

            // For a cancellation error, dismissing the dialog goes to ActivityTopPageListener.
            // Other errors keep whatever dismiss handling the factory set.
            if(ErrorChecker.isCancellation(localizedError)) {
                params.dismissListener = ActivityTopPageListener(activity)
            }

            StandardAlertDialogFragment.showDialog(activity, params)
        }

    }

    /**
     * Reports to the page that a dialog was left without a choice, as the reply the dialog belongs
     * to (callerOperationType): a failed native auth or a failed charge; other types send nothing.
     */
    fun sendChargeResult(callerOperationType: String) {
        // Any other type string sends nothing.
        when (callerOperationType) {
            "return_native_auth" -> sendNativeAuthResult(false)
            "return_charge_result" -> sendChargeResult(this, 7)
        }
    }

    fun selectAuthType() {
        edyToCashChargeModel.run {
            // Passes the chosen auth type and the record's subject to the auth-type view model so
            // it can continue the flow.
            authTypeSelectViewModel.handleNextChargeAuth(authType!!, record.subject)
        }
    }

    /**
     * Encrypts data with AES-GCM under the session's secret key and wraps it in a "native_to_web"
     * message. The payload is the two parts of the encrypted pair joined by a dot. The message
     * replaces javaScriptPostData's value, which requires the main thread.
     */
    fun postToWeb(data: String) {
        val messageJson = JSONObject().apply {
            put("type", "native_to_web")

            val key: SecretKey = edyToCashChargeModel.secretKey

            val encrypted = CryptoHelper.encryptAesGcm(
                key,
                data
            )
            val payload = encrypted.first + "." + encrypted.second
            put("payload", payload)
        }
        javaScriptPostData.value = messageJson.toString()
    }


    /**
     * type パラメータ値を照合して処理を実行
     * @param request
     */
    fun handleWebMessage(request: String) {
        // Answers a page request with a failure of the matching kind: a failed native auth, or a
        // charge result with code 7. Other requests are ignored.
        when(request) {
            "return_native_auth" -> {
                sendNativeAuthResult(false)
            }
            "return_charge_result" -> {
                sendChargeResult(this, 7)
            }
        }
    }

    fun sendInitialize(context: Context) {
        edyToCashChargeModel.run {
            val record = this.record
            val apiVersion = context.getString(R.string.charge_version)
            val prefs = AppPrefs.getInstance(context)
            val uuid = AppPrefs.PrefKey.UUID.manipulator.read(prefs) as String
            // The explanation flag is read, negated and then set to true. So is_first_charge is
            // true only on the first initialize after the flag was false, and every later call
            // sends false.
            val manipulator = AppPrefs.PrefKey.EDY_TO_CASH_CHARGE_EXPLAIN_ALREADY_SHOW.manipulator
            val explainAlreadyShow = (manipulator.read(prefs) as Boolean).not()
            manipulator.write(true, prefs)

            // The member id is sent only in the form returned by AppUtils.maskTail.
            val memberId = AppUtils.maskTail(record.memberId)

            val payload = JSONObject().apply {
                put("app_name", "edy")
                put("charge_flow", "edyToCash")
                put("uuid", uuid)
                put("id_token", record.idToken)
                put("rakuten_id", memberId)
                put("api_version", apiVersion)
                put("is_first_charge", explainAlreadyShow)

                val deviceCardInfo = this@EdyToCashChargeViewModel.edyToCashChargeModel.record.deviceCardInfo
                val osaifuKeitai = JSONObject()

                // osaifu_keitai is added only when a first stored card exists. edy_balance comes
                // from the shared-info entry for that card's number. When there is no entry, the
                // value is null and JSONObject.put removes the key, so the field is absent.
                CardUtils.getFirstStoredCard(context)?.run {
                    osaifuKeitai.put("edyno", this.edyNo)
                    osaifuKeitai.put("idm", idm)
                    osaifuKeitai.put("apl_key", UrlUtils.createSignature(context, this.idm, this.edyNo))
                    osaifuKeitai.put("edy_balance", ApplicationShareInfo.getInstance().getEntry(edyNo)?.details?.recordIndex)

                    put("osaifu_keitai", osaifuKeitai)
                }

                // The array has one entry per card in nfcCardInfoList, each signed with
                // createSignature over the card's idm and number. image_name is the design id plus
                // ".png", so design 12 gives "12.png".
                val cards = JSONArray()
                deviceCardInfo.nfcCardInfoList.forEach {
                    cards.put(
                        JSONObject().apply {
                            put("edyno", it.edyNo)
                            put("idm", it.idm)
                            put("apl_key", UrlUtils.createSignature(context, it.idm, it.edyNo))
                            put("image_name", "${it.designId}.png")
                            // The card's number is looked up in chargeEnabled. A missing entry
                            // yields null, which JSONObject.put treats as a removal, so the field
                            // is left out for that card.
                            put("is_charge_enabled", this@EdyToCashChargeViewModel.edyToCashChargeModel.chargeEnabled[it.edyNo])
                        }
                    )
                }
                put("edy_cards", cards)
            }
            val result = JSONObject().apply {
                put("type", "return_initialize")
                put("payload", payload)
            }.toString()

            postToWeb(result)
        }
    }

    /**
     * javascript側に生体認証のリクエストやパスワード入力の結果を送る
     * @param success
     */
    fun sendNativeAuthResult(success: Boolean) {
        // auth_mode is the ordinal of the session's current authType, so the page receives a
        // position in the enum rather than a name. Reordering ChargeAuthType changes the values
        // sent here and in the charge result.
        val payload = JSONObject().apply {
            put("success", success)
            put("auth_mode", edyToCashChargeModel.authType.ordinal)
        }
        val result = JSONObject().apply {
            put("type", "return_native_auth")
            put("payload", payload)
        }.toString()
        postToWeb(result)
    }


    /**
     * 肯定・否定ボタン付きのダイアログを表示
     * @param view
     * @param callerOperationType 呼び出し元のコンテキスト処理
     */
    fun showRetryDialog(view: EdyToCashChargeCustomWebView, callerOperationType: String) {
        DialogParams().run {
            // The dialog is built with cancelable false. The same callerOperationType is passed to
            // the positive, negative and dismiss listeners, so every exit path knows which reply
            // the page is waiting for.
            cancelable = false
            title = view.getString(R.string.bad_network_edy)
            positiveText = view.getString(R.string.decide_bad_network_edy)
            positiveListener = DialogButtonClickAdapter(
                OperationResultListener(
                    this@EdyToCashChargeViewModel,
                    callerOperationType
                )
            )
            negativeText = view.getString(R.string.cancel_bad_network_edy)
            negativeListener = DialogButtonClickAdapter(
                AuthRetryListener(
                    this@EdyToCashChargeViewModel,
                    callerOperationType
                )
            )
            dismissListener = ChargeRetryListener(
                this@EdyToCashChargeViewModel,
                callerOperationType
            )
            StandardAlertDialogFragment.showDialog(view, this)
        }
    }

    /**
     * 否定ボタンのみのダイアログを表示
     * @param view
     * @param callerOperationType 呼び出し元のコンテキスト処理
     */
    fun showDismissableDialog(view: EdyToCashChargeCustomWebView, callerOperationType: String) {
        DialogParams().run {
            title = view.getString(R.string.bad_network_edy2)
            negativeText = view.getString(R.string.cancel_bad_network2_edy)
            // Cancellation goes through CallerOperationListener with the caller's type. cancelable
            // keeps the DialogParams default here.
            cancelListener = DialogCancelAdapter(
                CallerOperationListener(
                    this@EdyToCashChargeViewModel,
                    callerOperationType
                )
            )
            StandardAlertDialogFragment.showDialog(view, this)
        }
    }
}
