/*
 * Hosts a web charge page in a WebView and connects its JSON messages to native card reading,
 * authentication and server checks. The page sends messages through NativeWebViewBridge. Each
 * message type either closes the screen, replies through the view model's javaScriptPostData
 * (which the activity posts back into the page), or starts an ApiAsyncTask whose callback
 * continues the flow. A typical run goes through request_handshake, request_initialize,
 * request_charge_screen_info (recovery check, then card read), startAuthentication and
 * TransactionCheckCallback, which returns return_charge_screen_info;
 * TransactionCheckPaymentCallback then drives RcashChargeFlow, whose RcashFlowCallback ends in
 * openCompleteScreen or an error dialog. The activity and its view model share one chargeModel
 * instance, and callbacks reach the activity through weak references, returning early when it is
 * gone.
 */
package jp.belvevio.edyapp.android.view.charge

import app.analytics.params.Analytics
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.auth3.UserAuthorizationViewModel
import base.BaseActivity
import app.biometric.BiometricAuth.BiometricStatus.BIOMETRICS_STATUS_AVAILABLE
import app.biometric.BiometricAuth.BiometricStatus.BIOMETRICS_STATUS_DISABLED
import app.biometric.BiometricAuth.BiometricStatus.BIOMETRICS_STATUS_UNKNOWN
import app.charge.callback.CookieDataForwarder as ArtifactStringCallback
import app.charge.callback.ChargeFlagObserver
import app.charge.callback.ChargeShowCoroutine
import app.charge.callback.LoggingWebChromeClient
import app.charge.callback.PostMessageRunnable
import app.charge.callback.TokenAuthorizationHandler
import app.charge.callback.WebViewChargeCallback
import app.charge.callback.WebViewClickListener
import app.util.ClientFactory
import com.google.firebase.crashlytics.internal.common.NfcCardStep
import app.coroutines.CoroutineLauncher
import edy.transaction.store.EdyInfoDao
import app.database.AppDatabaseHelper
import app.dialog.ProgressDialogFragment
import app.dialog.ReadCardDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.SerializableDialogDismissListener
import app.dialog2.SerializableDialogViewListener
import kotlinx.coroutines.Dispatchers as AppDispatchers
import felica.model.CardDetails
import app.filter.fragment.LoadingFilterFragment
import app.filter.fragment.WebViewReloadFilterFragment
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CardCheckEdyIssuerTypeRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CardGetDeviceCardInfoRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyTransactionCheckRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ExchangeRcashPaymentRegistRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ExchangeRcashRcashRecoveryRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardCheckEdyIssuerTypeResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardCheckEdyIssuerTypeResultBean.IssuerType.ENABLE_CHARGE
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyTransactionCheckResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ExchangeRcashPaymentRegistResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ExchangeRcashRcashRecoveryResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ExchangeRcashRcashRecoveryResultBean.CashState.CASH_GRANTED_IN_RECOVERY
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ExchangeRcashRcashRecoveryResultBean.CashState.NO_RECOVERY
import jp.belvevio.edyapp.android.common.util.EnvironmentUtil
import jp.belvevio.edyapp.android.common.view.ResizeHandleWebView
import jp.belvevio.edyapp.android.view.charge.ChargeAuthViewModel.ChargeAuthType.AUTH_TYPE_BIOMETRICS
import jp.belvevio.edyapp.android.view.charge.ChargeAuthViewModel.ChargeAuthType.AUTH_TYPE_NONE
import jp.belvevio.edyapp.android.view.charge.ChargeAuthViewModel.ChargeAuthType.AUTH_TYPE_PASSWORD
import jp.belvevio.edyapp.android.view.top.TopPage
import livedata.LiveDataObservers
import app.model4.StatusHistory as EdyToCashChargeCompleteModel
import app.model4.CardDeviceSession as EdyToCashChargeModel
import edy.net.request.ApiAsyncTask
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks
import edy.net.request.ChargeMethodHost
import edy.net.request.TaskHandler
import app.nfc3.NfcHelper
import org.json.JSONObject
import params.ConfirmDialogParams
import params.DialogParams
import app.charge2.RcashChargeFlow
import app.edy.request.ErrorNotifier
import app.edy.request.DeviceCardInfoRequester
import app.edy.request.ExchangeRcashRecoveryRequests
import androidx.lifecycle.viewModelScope
import app.dialog3.DialogStep
import app.dialog3.NoticeStep
import toppage.TopPageParams.TopPageTransition
import toppage.TopPageParams.TopPageTransition.TransactionAction as CloseTarget
import toppage.TopPageParams.TopPageTransition.TransactionAction.CHARGE
import toppage.TopPageParams.TopPageTransition.TransactionAction.NOTHING
import app.charge.UrlUtils as AplKeyUtil
import app.charge.AutoChargeSettings.AuthType.BIOMETRICS
import app.charge.AutoChargeSettings.AuthType.PASSWORD
import app.charge.ChargeAuthResolver
import app.charge.CryptoHelper
import app.charge.ErrorHandler
import app.charge.FelicaControllerFactory
import app.charge.FelicaHelper
import app.charge.NfcUtils
import jp.belvevio.edyapp.android.common.util.StringUtil
import app.charge.UrlLauncher
import app.charge.ViewHelpers
import app.charge.WebViewHelper
import java.lang.ref.WeakReference

/**
 * Activity that owns the WebView and chargeModel. It implements TaskHandler by storing the
 * ChargeMethodHost passed to setHandler, and ReadCardListener so card-read results arrive in
 * onReadSuccess, onError and onCancelled.
 */
class EdyToCashChargeCustomWebView : BaseActivity(), TaskHandler,
    ReadCardDialogFragment.ReadCardListener {
    /**
     * Last host given through setHandler and returned by getHandler; it is null until setHandler
     * is called.
     */
    private var httpCancelable: ChargeMethodHost? = null
    lateinit var edyToCashChargeViewModel: EdyToCashChargeViewModel
    /**
     * Set by ChargeWebViewClient.onReceivedError, then read and cleared in onPageFinished, which
     * shows the reload filter instead of recording the URL.
     */
    var hasLoadError = false
    /**
     * State of the whole charge: card record, selected card, keys, amount and auth type. onCreate
     * replaces this default with the intent record or the saved copy and assigns the same instance
     * to the view model, so writes through either reference are seen by both; onSaveInstanceState
     * serializes it.
     */
    var chargeModel: EdyToCashChargeModel = EdyToCashChargeModel()

    /**
     * Dismiss listener with no fields, so it can travel with a serialized dialog. It takes the
     * activity from the callback and closes to the top page with NOTHING; showErrorDialog and the
     * failure paths that end the screen use it.
     */
    class CloseDialogListener : SerializableDialogDismissListener {
        override fun onDismiss(activity: FragmentActivity?, dialog: DialogInterface?) {
            val eToC = activity as EdyToCashChargeCustomWebView
            eToC.closeWithResult(NOTHING)
        }
    }

    /**
     * Dismissing the read-error dialog clears any progress dialog and reopens the card-read dialog
     * for the same edyNo, so the user can retry the read without leaving the screen.
     */
    class RetryDialogListener : SerializableDialogDismissListener {
        override fun onDismiss(activity: FragmentActivity?, dialog: DialogInterface?) {
            val eToC = activity as EdyToCashChargeCustomWebView
            ProgressDialogFragment.dismiss(eToC)
            ReadCardDialogFragment.showDialog(
                eToC.supportFragmentManager, true, true, true, eToC.chargeModel.edyNo
            )
        }
    }

    /**
     * Runs once a card has been read. It passes the card's edyNo and issuerId to ErrorNotifier
     * with TransactionCheckCallback, whose success builds the charge screen info for the page.
     * chargeModel.feliCaDetails must be set first, as onReadSuccess and
     * FelicaCallbackImpl.onCardInfo do.
     */
    fun startAuthentication() {
        val details = chargeModel.feliCaDetails
        ErrorNotifier.notifyError(
            this, TransactionCheckCallback(this), details.edyNo, details.issuerId
        )
    }

    override fun setHandler(`object`: ChargeMethodHost) {
        httpCancelable = `object`
    }

    override fun getHandler(): ChargeMethodHost? {
        return httpCancelable
    }

    /**
     * Answers the issuer-type check started by request_initialize. On success it fills
     * chargeModel.chargeableList and then calls sendInitialize; on failure it shows an error whose
     * dismissal closes the screen.
     */
    class CardCheckIssuerTypeCallback(activity: EdyToCashChargeCustomWebView) :
        ApiAsyncTaskCallbacks<CardCheckEdyIssuerTypeRequestBean, CardCheckEdyIssuerTypeResultBean> {
        /**
         * A weak reference does not keep the activity alive while the request is pending, so get()
         * may return null once the activity has been destroyed.
         */
        val activityRef: WeakReference<EdyToCashChargeCustomWebView>

        init {
            activityRef = WeakReference<EdyToCashChargeCustomWebView>(activity)
        }

        override fun onStart(context: Context, request: CardCheckEdyIssuerTypeRequestBean, task: ApiAsyncTask<CardCheckEdyIssuerTypeRequestBean, CardCheckEdyIssuerTypeResultBean>) {}
        override fun onFailure(response: CardCheckEdyIssuerTypeResultBean, context: Context, request: CardCheckEdyIssuerTypeRequestBean) {
            ErrorHandler.showErrorWithListener(activityRef.get()!!, response!!, CloseDialogListener())
        }

        override fun onSuccess(response: CardCheckEdyIssuerTypeResultBean, context: Context, request: CardCheckEdyIssuerTypeRequestBean) {
            // Returns early when the activity is gone; every weak-reference callback here does the
            // same on success.
            if (NfcUtils.isActivityGone(activityRef.get())) {
                return
            }

            val eToC = activityRef.get()!!
            val charge = eToC.chargeModel
            // Builds a three-state map keyed by edyNo: null when the server gave no issuerType,
            // true for ENABLE_CHARGE, and false for any other type. For a repeated edyNo the last
            // entry wins. Example: types [ENABLE_CHARGE, another type, null] give true, false and
            // null.
            for (issuer in response.edyAvailabilityInfoList!!) {
                charge.chargeableList[issuer.edyNo] =
                    if (issuer.issuerType == null) null else issuer.issuerType == ENABLE_CHARGE
            }
            val model = eToC.edyToCashChargeViewModel
            // Initialization is sent only after the map is filled, so it reflects every card in
            // the response.
            model.sendInitialize(eToC)
        }
    }

    /**
     * Receives the page's JSON messages. onCreate registers it under the name
     * EdyToCashNativeWebViewBridge, which is the object the script injected in onPageStarted
     * calls. It holds the activity directly, not through a weak reference.
     */
    class NativeWebViewBridge(activity: EdyToCashChargeCustomWebView) {
        val activityRef: EdyToCashChargeCustomWebView

        init {
            activityRef = activity
        }

        @JavascriptInterface
        fun onMessage(data: String): Boolean {
            val eToC = activityRef
            val model = eToC.edyToCashChargeViewModel
            val dataObject = JSONObject(data)
            val type = dataObject.optString("type")

            // A message without a type is treated as fatal, and the screen closes to the top page
            // with NOTHING.
            if (StringUtil.isEmpty(type)) {
                eToC.closeWithResult(NOTHING)
                return false
            }
            var ret = true
            // web_to_native wraps another message encrypted with the handshake key; all other
            // types are plain, with an optional payload.
            if ("web_to_native" == type) {
                // The payload is "<encrypted data>.<tag>", sealed with the key agreed in the handshake
                val str = (dataObject.optString("payload") as String).split(".").dropLastWhile { it.isEmpty() }.toTypedArray()
                // Trailing empty parts are dropped before counting. "a.b." gives two parts and is
                // accepted, while "a.b.c" or "a" has a count other than two and closes the screen.
                if (str.size != 2) {
                    eToC.closeWithResult(NOTHING)
                    return false
                }
                val enc_iv_m = str[0]
                val tag_m = str[1]
                // Needs the key stored by request_handshake. chargeModel and the view model's
                // edyToCashChargeModel are one object, so the key set there is read here. Without
                // a prior handshake the non-null assertion throws.
                val secret = eToC.chargeModel.secretKey!!
                val msg = CryptoHelper.decryptAesGcm(secret, enc_iv_m, tag_m)
                // The plaintext is itself a JSON message and is dispatched recursively, so any
                // type below can also arrive encrypted. Its return value is discarded, and this
                // call returns false.
                onMessage(msg)
                ret = false
            } else {
                // optJSONObject gives null when payload is absent or is not an object; several
                // branches below close the screen in that case.
                val payload = dataObject.optJSONObject("payload")
                when (type) {
                    "close_webview" -> if (payload == null) {
                        eToC.closeWithResult(NOTHING)
                    } else {
                        // getString, unlike optString, throws JSONException when reason is
                        // missing. Only change_charge_method maps to CHARGE; every other reason
                        // maps to NOTHING.
                        val reason = payload.getString("reason")
                        var val1 = NOTHING
                        if ("change_charge_method" == reason) {
                            val1 = CHARGE
                        }
                        eToC.closeWithResult(val1)
                    }
                    "request_handshake" -> {
                        // The payload string is kept as the page's public key, and a fresh AES key
                        // pair is generated. The pair's first value is stored as secretKey for
                        // later decryption. Its second value, a string, is RSA-encrypted with the
                        // page key and returned as return_handshake.
                        model.edyToCashChargeModel.webViewPublicKey = dataObject.optString("payload")
                        val enc_iv_secret_pair = CryptoHelper.generateAesKey()
                        model.edyToCashChargeModel.secretKey = enc_iv_secret_pair.first
                        val secret_str = enc_iv_secret_pair.second
                        val msg_str = CryptoHelper.encryptRsa(model.edyToCashChargeModel.webViewPublicKey!!, secret_str)
                        val json_obj = JSONObject()
                        json_obj.put("type", "return_handshake")
                        json_obj.put("payload", msg_str)
                        // postValue is used because this runs off the main thread; the
                        // javaScriptPostData observer in onCreate delivers the JSON to the page.
                        model.javaScriptPostData.postValue(json_obj.toString())
                    }
                    "request_authorization" -> {
                        val uaVM = model.userAuthorizationViewModel
                        // The token result goes to TokenAuthorizationHandler along with the view
                        // model and activity; this branch posts nothing itself.
                        uaVM.fetchToken(TokenAuthorizationHandler(model, eToC) as (jp.belvevio.edyapp.android.common.livedata.DataWithError<r10.one.auth.Token?>) -> Unit)
                    }
                    "request_native_auth" -> {
                        // Available and unknown biometric status both launch ChargeShowCoroutine
                        // on the main dispatcher in the view model's scope. A disabled status
                        // shows a retry dialog and any other status a dismissable one, both tagged
                        // return_native_auth.
                        when (model.authTypeSelectViewModel.userAuthorizationViewModel.biometricAuth.checkStatus()) {
                            BIOMETRICS_STATUS_AVAILABLE, BIOMETRICS_STATUS_UNKNOWN -> {
                                val scope = model.viewModelScope
                                CoroutineLauncher.launch(
                                    scope, AppDispatchers.Main, ChargeShowCoroutine(model, eToC), 2
                                )
                            }
                            BIOMETRICS_STATUS_DISABLED -> model.showRetryDialog(
                                eToC, "return_native_auth"
                            )
                            else -> model.showDismissableDialog(eToC, "return_native_auth")
                        }
                    }
                    "request_initialize" -> {
                        val deviceChargeRecord = eToC.chargeModel.record
                        val cardInfo = deviceChargeRecord.cardInfo
                        // With at least one NFC card, only the first entry is checked for issuer
                        // type, and sendInitialize waits for CardCheckIssuerTypeCallback. With an
                        // empty list, initialization is sent at once.
                        if (cardInfo.nfcCardInfoList.size != 0) {
                            val nfcCardInfo = cardInfo.nfcCardInfoList[0]
                            val apiCallback = CardCheckIssuerTypeCallback(eToC)
                            val request = CardCheckEdyIssuerTypeRequestBean(
                                eToC, nfcCardInfo.idm, nfcCardInfo.edyNo, deviceChargeRecord.accountId
                            )
                            val timeout = 60
                            request.setTimeout(timeout)
                            val result = CardCheckEdyIssuerTypeResultBean()
                            val transformer = ApiTransformer<CardCheckEdyIssuerTypeRequestBean, CardCheckEdyIssuerTypeResultBean>() as edy.net.request.ApiRequestExecutor.RequestSpec<CardCheckEdyIssuerTypeRequestBean, CardCheckEdyIssuerTypeResultBean>
                            val taskHandler = ApiAsyncTask(eToC, request, transformer, result, apiCallback)
                            // The task runs on AsyncTask's shared thread pool, so it does not
                            // queue behind other tasks on the default serial executor.
                            taskHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                        } else {
                            model.sendInitialize(eToC)
                        }
                    }
                    "request_charge_screen_info" -> if (payload == null) {
                        eToC.closeWithResult(NOTHING)
                    } else {
                        // Shows blocking progress before the database lookup and the recovery
                        // request.
                        ErrorHandler.showBlockingProgress(eToC)
                        val edyNo = payload.optString("edyno")
                        // edyNo comes from the page and idm from the local EdyInfoDao row for that
                        // number. Both are stored on chargeModel, so recovery, card checks and
                        // closeWithResult use them later.
                        val dao = EdyInfoDao.findOne(
                            AppDatabaseHelper.getInstance(eToC.applicationContext), edyNo, null
                        )
                        eToC.chargeModel.edyNo = edyNo
                        eToC.chargeModel.idm = dao.idm
                        val eToCCallback = CashChargeCallback(eToC)
                        // CashChargeCallback picks the next step from the recovery result: a
                        // finished recovery ends in a dialog, and no recovery leads to a card
                        // read.
                        ExchangeRcashRecoveryRequests.recoverRcash(
                            eToC, eToCCallback, eToC.chargeModel.edyNo, eToC.chargeModel.idm
                        )
                    }
                    "request_charge" -> if (payload == null) {
                        eToC.closeWithResult(NOTHING)
                    } else {
                        // auth_mode is compared with ChargeAuthType ordinals and defaults to
                        // AUTH_TYPE_NONE; amount defaults to 0 when missing. Example: auth_mode
                        // equal to the PASSWORD ordinal with amount 1000 stores 1000 and
                        // AUTH_TYPE_PASSWORD, then authenticates. Any other mode stores the amount
                        // and does nothing more.
                        val auth_mode = payload.optInt("auth_mode", AUTH_TYPE_NONE.ordinal)
                        val amount = payload.optInt("amount")
                        eToC.chargeModel.amount = amount
                        when (auth_mode) {
                            AUTH_TYPE_BIOMETRICS.ordinal -> {
                                eToC.chargeModel.authType = AUTH_TYPE_BIOMETRICS
                                EdyToCashChargeViewModel.authenticate(model, true, 1)
                                model.selectAuthType()
                            }
                            AUTH_TYPE_PASSWORD.ordinal -> {
                                eToC.chargeModel.authType = AUTH_TYPE_PASSWORD
                                EdyToCashChargeViewModel.authenticate(model, false, 1)
                                model.selectAuthType()
                            }
                            else -> {}
                        }
                    }
                    else -> ret = false
                }
            }
            return ret
        }
    }

    /**
     * FelicaControllerFactory callback. Each method casts the Context to this activity. Messages
     * and errors are handled alike: progress is dismissed and a dialog is shown that closes the
     * screen when dismissed. Card details are stored and authentication starts.
     */
    class FelicaCallbackImpl : FelicaControllerFactory.FelicaCallback<Context> {
        override fun showMessage(context: Context, message: String) {
            val activity = context as EdyToCashChargeCustomWebView
            ProgressDialogFragment.dismiss(activity)
            FelicaHelper.showDialog(activity, message, CloseDialogListener())
        }

        override fun showError(context: Context, message: String) {
            val activity = context as EdyToCashChargeCustomWebView
            ProgressDialogFragment.dismiss(activity)
            FelicaHelper.showDialog(activity, message, CloseDialogListener())
        }

        override fun onCardInfo(context: Context, details: CardDetails) {
            val activity = context as EdyToCashChargeCustomWebView
            activity.chargeModel.feliCaDetails = details
            activity.startAuthentication()
        }

    }

    /**
     * Card read from the read-card dialog. When chargeModel.idm equals a fixed literal, an
     * artifact string is fetched first and a device-card-info request is sent with it; that
     * request's success and failure both go on to startAuthentication. A failed fetch shows a
     * localized error instead. Any other idm starts authentication at once.
     */
    override fun onReadSuccess(i: CardDetails) {
        ErrorHandler.showBlockingProgress(this)
        // Must be set before either branch, because startAuthentication reads it.
        chargeModel.feliCaDetails = i
        if (StringUtil.equalsNullSafe("9999999999999999", chargeModel.idm)) {
            val eToCViewModel = edyToCashChargeViewModel
            eToCViewModel.userAuthorizationViewModel.fetchArtifactString(
                ArtifactStringCallback({ l ->
                    if (!l.isSuccess) {
                        EdyToCashChargeViewModel.showLocalizedError(this, l.toAppError(this))
                    } else {
                        val eToCCallback = CardInfoCallback(this)
                        DeviceCardInfoRequester.execute(
                            this, eToCCallback, i.edyNo, i.issuerId, l.value as String)
                    }
                }, this, eToCViewModel)
            )
        } else {
            startAuthentication()
        }
    }

    /**
     * Reload button on the error filter. It swaps the reload filter for the loading filter, clears
     * the WebView and reloads the current page; onPageFinished hides the loading filter again.
     */
    class ReloadListener : SerializableDialogViewListener {
        override fun onViewClick(activity: FragmentActivity, v: View) {
            LoadingFilterFragment.show(activity, R.id.webview_filter)
            WebViewReloadFilterFragment.remove(activity, R.id.webview_filter_reload)
            val webView = activity.findViewById<View>(R.id.webview) as WebView
            webView.clearView()
            webView.reload()
        }
    }

    /**
     * The device card info result is not inspected: success and failure both proceed to
     * startAuthentication.
     */
    class CardInfoCallback(activity: EdyToCashChargeCustomWebView) :
        ApiAsyncTaskCallbacks<CardGetDeviceCardInfoRequestBean, CardGetDeviceCardInfoResultBean> {
        val activityRef: WeakReference<EdyToCashChargeCustomWebView>

        init {
            activityRef = WeakReference<EdyToCashChargeCustomWebView>(activity)
        }

        override fun onStart(context: Context, request: CardGetDeviceCardInfoRequestBean?, task: ApiAsyncTask<CardGetDeviceCardInfoRequestBean, CardGetDeviceCardInfoResultBean>) {}
        override fun onFailure(response: CardGetDeviceCardInfoResultBean?, context: Context, request: CardGetDeviceCardInfoRequestBean?) {
            if (NfcUtils.isActivityGone(activityRef.get())) {
                return
            }
            val eToC = activityRef.get()!!
            eToC.startAuthentication()
        }

        override fun onSuccess(response: CardGetDeviceCardInfoResultBean?, context: Context, request: CardGetDeviceCardInfoRequestBean?) {
            if (NfcUtils.isActivityGone(activityRef.get())) {
                return
            }
            val eToC = activityRef.get()!!
            eToC.startAuthentication()
        }
    }

    /**
     * Handles the recovery request sent for request_charge_screen_info.
     */
    class CashChargeCallback(activity: EdyToCashChargeCustomWebView) :
        ApiAsyncTaskCallbacks<ExchangeRcashRcashRecoveryRequestBean, ExchangeRcashRcashRecoveryResultBean> {
        val activityRef: WeakReference<EdyToCashChargeCustomWebView>

        init {
            activityRef = WeakReference<EdyToCashChargeCustomWebView>(activity)
        }

        override fun onStart(context: Context, request: ExchangeRcashRcashRecoveryRequestBean?, task: ApiAsyncTask<ExchangeRcashRcashRecoveryRequestBean, ExchangeRcashRcashRecoveryResultBean>) {}
        override fun onFailure(response: ExchangeRcashRcashRecoveryResultBean?, context: Context, request: ExchangeRcashRcashRecoveryRequestBean?) {
            if (NfcUtils.isActivityGone(activityRef.get())) {
                return
            }
            val eToC = activityRef.get()!!
            var message: String? = null
            // Known error codes map to dedicated string resources. The mapped text becomes the
            // dialog title and the server's errorMessage its body. An unlisted or null code leaves
            // message null, which takes the ErrorHandler branch with a close listener.
            when (response?.errorInfo?.errorCode) {
                "14200012002" -> message = eToC.getString(R.string.transfercharge_error_dialog_message_002)
                "14200012013" -> message = eToC.getString(R.string.transfercharge_error_dialog_message_013)
                "14200012004" -> message = eToC.getString(R.string.transfercharge_error_dialog_message_004)
                "14200012003" -> message = eToC.getString(R.string.transfercharge_error_dialog_message_003)
                "14200012008" -> message = eToC.getString(R.string.transfercharge_error_dialog_message_008)
            }
            if (StringUtil.isEmpty(message)) {
                ErrorHandler.showErrorWithListener(eToC, response!!, CloseDialogListener())
            } else {
                eToC.showErrorDialog(message, response?.errorInfo?.errorMessage)
            }
        }

        override fun onSuccess(response: ExchangeRcashRcashRecoveryResultBean?, context: Context, request: ExchangeRcashRcashRecoveryRequestBean?) {
            if (NfcUtils.isActivityGone(activityRef.get())) {
                return
            }
            val eToC = activityRef.get()!!
            // CASH_GRANTED_IN_RECOVERY ends the flow with a closing dialog that shows the server
            // message. NO_RECOVERY continues to card reading. Any other state, including null,
            // does nothing here.
            when (response?.cashState) {
                CASH_GRANTED_IN_RECOVERY -> {
                    Analytics.track("[Edy_Android_app]edy2cash:er_recovery", "edy2cash_er_recovery_done")
                    val title = eToC.getString(R.string.transfercharge_recovery_title_complete)
                    eToC.showErrorDialog(title, response?.message)
                }
                NO_RECOVERY -> {
                    val numberString = eToC.chargeModel.edyNo
                    // A card that NfcUtils reports as registered is read through a FeliCa
                    // controller in internal storage mode and reported to FelicaCallbackImpl.
                    // Otherwise progress is dismissed and the read-card dialog opens for the
                    // edyNo, and its result arrives in onReadSuccess.
                    if (NfcUtils.isCardRegistered(numberString)) {
                        FelicaControllerFactory.createController(
                            eToC, FelicaCallbackImpl(), ClientFactory.StorageMode.INTERNAL
                        )
                    } else {
                        ProgressDialogFragment.dismiss(eToC)
                        val title = eToC.chargeModel.edyNo
                        ReadCardDialogFragment.showDialog(
                            eToC.supportFragmentManager, true, true, true, title)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Transaction check started by startAuthentication; failure shows an error that closes the
     * screen.
     */
    class TransactionCheckCallback(activity: EdyToCashChargeCustomWebView) :
        ApiAsyncTaskCallbacks<EdyTransactionCheckRequestBean, EdyTransactionCheckResultBean> {
        val activityRef: WeakReference<EdyToCashChargeCustomWebView>

        init {
            activityRef = WeakReference<EdyToCashChargeCustomWebView>(activity)
        }

        override fun onStart(context: Context, request: EdyTransactionCheckRequestBean?, task: ApiAsyncTask<EdyTransactionCheckRequestBean, EdyTransactionCheckResultBean>) {}
        override fun onFailure(response: EdyTransactionCheckResultBean?, context: Context, request: EdyTransactionCheckRequestBean?) {
            ErrorHandler.showErrorWithListener(activityRef.get()!!, response!!, CloseDialogListener())
        }

        override fun onSuccess(response: EdyTransactionCheckResultBean?, context: Context, request: EdyTransactionCheckRequestBean?) {
            if (NfcUtils.isActivityGone(activityRef.get())) {
                return
            }
            val eToC = activityRef.get()!!
            // When isStatus() is true, the flow stops with an unknown-error dialog that closes the
            // screen. Otherwise the charge screen info is sent to the page.
            if (response?.isStatus()!!) {
                Analytics.track("[Edy_Android_app]edy2cash:er_recovery_close", "edy2cash_er_recovery_close")
                val title = eToC.getString(R.string.er_error_unknown)
                val message = eToC.getString(R.string.er_error_unknown_message)
                eToC.showErrorDialog(title, message)
            } else {
                val model = eToC.edyToCashChargeViewModel
                val card = model.edyToCashChargeModel.feliCaDetails
                val authMode = model.edyToCashChargeModel.authType.ordinal
                val signature = AplKeyUtil.createSignature(eToC, card.issuerId, card.edyNo)
                val payload = JSONObject()
                // Payload sources as the code stands: edy_balance is the card's recordIndex and
                // idm is the card's issuerId. cash_balance comes from the record, and auth_mode is
                // the ordinal resolved in onCreate or set by request_charge. apl_key is a
                // signature over issuerId and edyNo.
                payload.put("edy_balance", card.recordIndex)
                payload.put("cash_balance", model.edyToCashChargeModel.record.cashBalance)
                payload.put("auth_mode", authMode)
                payload.put("omni", true)
                payload.put("idm", card.issuerId)
                payload.put("apl_key", signature)
                val imagePlayObject = JSONObject()
                imagePlayObject.put("type", "return_charge_screen_info")
                imagePlayObject.put("payload", payload)
                // Clears the progress dialog through the observer in onCreate before posting
                // return_charge_screen_info.
                model.progressDialogState.postValue(false)
                model.postToWeb(imagePlayObject.toString())
            }
        }
    }

    /**
     * Transaction check before payment. A clear status starts payment registration. Errors go
     * through ErrorDialogListener, which hands a charge result to the view model instead of
     * closing the screen.
     */
    class TransactionCheckPaymentCallback(activity: EdyToCashChargeCustomWebView) :
        ApiAsyncTaskCallbacks<EdyTransactionCheckRequestBean, EdyTransactionCheckResultBean> {
        val activityRef: WeakReference<EdyToCashChargeCustomWebView>

        init {
            activityRef = WeakReference<EdyToCashChargeCustomWebView>(activity)
        }

        override fun onStart(context: Context, request: EdyTransactionCheckRequestBean?, task: ApiAsyncTask<EdyTransactionCheckRequestBean, EdyTransactionCheckResultBean>) {}
        override fun onFailure(response: EdyTransactionCheckResultBean?, context: Context, request: EdyTransactionCheckRequestBean?) {
            ErrorHandler.showErrorWithListener(activityRef.get()!!, response!!, ErrorDialogListener())
        }

        override fun onSuccess(response: EdyTransactionCheckResultBean?, context: Context, request: EdyTransactionCheckRequestBean?) {
            if (NfcUtils.isActivityGone(activityRef.get())) {
                return
            }
            val eToC = activityRef.get()!!
            if (response?.isStatus()!!) {
                val title = eToC.getString(R.string.er_error_unknown)
                val message = eToC.getString(R.string.er_error_unknown_message)
                eToC.showErrorDialog(title, message)
            } else {
                val eToCCallback: DialogStep
                val current = eToC.chargeModel.feliCaDetails.edyNo
                // The edyNo is handed to TopPage before payment. The dialog step shown depends on
                // registration: NoticeStep for a registered card, NfcCardStep otherwise.
                TopPage.setPendingEdyNo(current)
                eToCCallback = if (NfcUtils.isCardRegistered(current)) {
                    NoticeStep()
                } else {
                    NfcCardStep()
                }
                eToCCallback.showError(eToC)
                val key = eToC.chargeModel.feliCaDetails
                val amount = eToC.chargeModel.amount
                // FlowState carries the context, card, amount and a RcashFlowCallback that shares
                // the same DialogStep. The registration request is built from the FlowState's
                // fields and answered by PaymentRegistCallback.
                val eToCFlow = RcashChargeFlow.FlowState(eToC, key, amount, RcashFlowCallback(eToC, eToCCallback, amount))
                val flowContext = eToCFlow.contextRef.get()
                val registCallback = RcashChargeFlow.PaymentRegistCallback(eToCFlow)
                val flowCard = eToCFlow.feliCaDetails
                val edyNo = flowCard.edyNo
                val idm = flowCard.issuerId
                val request = ExchangeRcashPaymentRegistRequestBean(flowContext, idm, edyNo, eToCFlow.amount)
                val result = ExchangeRcashPaymentRegistResultBean()
                val transformer = ApiTransformer<ExchangeRcashPaymentRegistRequestBean, ExchangeRcashPaymentRegistResultBean>()
                // Runs on the shared thread pool like the other requests in this class.
                ApiAsyncTask(flowContext, request, transformer, result, registCallback)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }
    }

    /**
     * Unlike CloseDialogListener, it keeps the screen open and passes result code 7 to
     * sendChargeResult.
     */
    class ErrorDialogListener : SerializableDialogDismissListener {
        override fun onDismiss(activity: FragmentActivity?, dialog: DialogInterface?) {
            val eToC = activity as EdyToCashChargeCustomWebView
            val model = eToC.edyToCashChargeViewModel
            EdyToCashChargeViewModel.sendChargeResult(model, 7)
        }
    }

    /**
     * Reacts to RcashChargeFlow steps, and each method returns early when the activity is gone.
     * transitionType holds the amount passed in, which openCompleteScreen receives as its amount.
     * progress is the DialogStep chosen in TransactionCheckPaymentCallback.
     */
    class RcashFlowCallback(activity: EdyToCashChargeCustomWebView, progress: DialogStep, amount: Int) : RcashChargeFlow.FlowCallback {
        val activityRef: WeakReference<EdyToCashChargeCustomWebView>
        val progress: DialogStep
        val transitionType: Int

        init {
            activityRef = WeakReference<EdyToCashChargeCustomWebView>(activity)
            this.progress = progress
            transitionType = amount
        }

        /**
         * Returns false only when the activity is gone. In EXTERNAL mode, reader mode is enabled
         * before the notice step is shown.
         */
        override fun tryStartAuth(mode: ClientFactory.StorageMode): Boolean {
            if (NfcUtils.isActivityGone(activityRef.get())) {
                return false
            }
            val eToC = activityRef.get()!!
            if (ClientFactory.StorageMode.EXTERNAL == mode) {
                NfcHelper.enableReaderMode(eToC)
            }
            progress.showNotice(eToC)
            return true
        }

        override fun onReset() {
            if (NfcUtils.isActivityGone(activityRef.get())) {
                return
            }
            val eToC = activityRef.get()!!
            progress.showInfo(eToC)
        }

        override fun onDismiss() {
            if (NfcUtils.isActivityGone(activityRef.get())) {
                return
            }
            // When the flow dismisses its step, the read-card dialog is shown again.
            ReadCardDialogFragment.show(activityRef.get()!!, false, false)
        }

        override fun showFssError(mode: ClientFactory.StorageMode?) {
            if (NfcUtils.isActivityGone(activityRef.get())) {
                return
            }
            val eToC = activityRef.get()!!
            // The read-card dialog is dismissed only in EXTERNAL mode, before the caution step is
            // shown.
            if (ClientFactory.StorageMode.EXTERNAL == mode) {
                ReadCardDialogFragment.dismissIfShowing(eToC)
            }
            progress.showCaution(eToC)
        }

        override fun onResponse(response: ApiResponse) {
            if (NfcUtils.isActivityGone(activityRef.get())) {
                return
            }
            // Response errors go to ErrorHandler with ErrorDialogListener, so dismissing the
            // dialog hands a charge result to the view model instead of closing.
            ErrorHandler.showErrorWithListener(activityRef.get()!!, response!!, ErrorDialogListener())
        }

        override fun onStepDone() {
            if (NfcUtils.isActivityGone(activityRef.get())) {
                return
            }
            val eToC = activityRef.get()!!
            // Ends the card step: dismisses the read dialog, schedules reader mode off and clears
            // progress.
            ReadCardDialogFragment.dismissIfShowing(eToC)
            NfcHelper.scheduleDisableReaderMode(eToC)
            ProgressDialogFragment.dismiss(eToC)
        }

        override fun onGrantResult(response: ApiResponse) {
            if (NfcUtils.isActivityGone(activityRef.get())) {
                return
            }
            val eToC = activityRef.get()!!
            ProgressDialogFragment.dismiss(eToC)
            // Codes ending 003, 004 and 008 open the complete screen as not successful. 006 shows
            // a cancelable dialog whose dismissal passes a charge result. 007 shows a closing
            // error dialog. Each listed case returns, so the generic unknown-error dialog below
            // runs only for unlisted codes.
            when (response.errorInfo.errorCode) {
                "14200012003" -> {
                    openCompleteScreen(eToC, transitionType, false)
                    return
                }
                "14200012004" -> {
                    openCompleteScreen(eToC, transitionType, false)
                    return
                }
                "14200012006" -> {
                    Analytics.track("[Edy_Android_app]edy2cash:er_unstable", "edy2cash_er_unstable_close")
                    val title = eToC.getString(R.string.transfercharge_error_dialog_title)
                    val message = response.errorInfo.errorMessage
                    val parameters = DialogParams()
                    parameters.title = title
                    parameters.message = message
                    parameters.dismissListener = ErrorDialogListener()
                    parameters.buttonText = eToC.getString(R.string.dlg_ok)
                    parameters.cancelable = true
                    StandardAlertDialogFragment.showReplacing(eToC, parameters)
                    return
                }
                "14200012007" -> {
                    val title = eToC.getString(R.string.transfercharge_error_dialog_message_007)
                    eToC.showErrorDialog(title, response.errorInfo.errorMessage)
                    return
                }
                "14200012008" -> {
                    openCompleteScreen(eToC, transitionType, false)
                    return
                }
            }
            val title = eToC.getString(R.string.transfercharge_error_dialog_title)
            val result = eToC.getString(R.string.transfercharge_error_dialog_message_error_unknown)
            eToC.showErrorDialog(title, result)
        }

        override fun onSuccess() {
            if (NfcUtils.isActivityGone(activityRef.get())) {
                return
            }
            val eToC = activityRef.get()!!
            ProgressDialogFragment.dismiss(eToC)
            // Success opens the complete screen with the stored amount and isSuccess true;
            // openCompleteScreen also finishes this activity.
            openCompleteScreen(eToC, transitionType, true)
        }

    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cash_exchange_web)
        val titleTextView = findViewById<View>(R.id.app_bar_title_text) as TextView
        titleTextView.setText(getString(R.string.cash_exchange_active_info_notation))
        // On first launch the record comes from the TRANSITION_PARAMETER extra and the auth type
        // is resolved. After recreation the saved model is used instead, with its lastUrl, keys
        // and selections.
        if (savedInstanceState == null) {
            val inIntent = intent as Intent
            val record = inIntent.getSerializableExtra("TRANSITION_PARAMETER") as EdyToCashChargeModel.CardDeviceRecord
            chargeModel = EdyToCashChargeModel()
            chargeModel.record = record
            val cardDataList = record.cardId

            // Biometrics is checked with the record's card id list and password with null. When
            // neither matches, AUTH_TYPE_NONE is used. The resolver may be called twice.
            if (ChargeAuthResolver.resolveChargeAuthType(this, cardDataList) == BIOMETRICS) {
                chargeModel.authType = AUTH_TYPE_BIOMETRICS
            } else if (ChargeAuthResolver.resolveChargeAuthType(this, null) == PASSWORD) {
                chargeModel.authType = AUTH_TYPE_PASSWORD
            } else {
                chargeModel.authType = AUTH_TYPE_NONE
            }
            // lastUrl starts at this resource URL and is updated by onPageFinished, so a recreated
            // activity reloads the last page that loaded without error.
            chargeModel.lastUrl = getString(R.string.url_web_edy_to_cash_charge_3_0)
        } else {
            chargeModel = savedInstanceState.getSerializable("SAVE_INSTANCE_COMMON_WEB_VIEW") as EdyToCashChargeModel
        }
        CookieSyncManager.createInstance(this)
        val webView = findViewById<ResizeHandleWebView>(R.id.webview)
        webView.setWebViewClient(ChargeWebViewClient(this))
        webView.setWebChromeClient(LoggingWebChromeClient())
        // This name must match the object called by the script injected in onPageStarted.
        webView.addJavascriptInterface(NativeWebViewBridge(this), "EdyToCashNativeWebViewBridge")
        val settings = webView.getSettings()
        // No cache, so each load fetches the page again.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        if (EnvironmentUtil.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            // The mixed content setting exists from Lollipop on; older versions skip the call.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        }
        ViewHelpers.configureWebView(webView)
        val wideViewport = chargeModel.record.isUseWideViewport
        settings.setLoadWithOverviewMode(wideViewport)
        settings.setUseWideViewPort(wideViewport)
        // With wide viewport on, overview mode is used and the initial scale is set to 1. When it
        // is off, both settings are false and the default scale applies.
        if (wideViewport) {
            webView.setInitialScale(1)
        }
        val priorityEdyNo = chargeModel.record.priorityEdyNo
        val userAgent = WebViewHelper.buildUserAgent(settings, priorityEdyNo, this, "Grampus")
        settings.setUserAgentString(userAgent)
        settings.setBuiltInZoomControls(false)
        // The page starts loading before the view models are wired below, so
        // edyToCashChargeViewModel is a lateinit assigned later in this method.
        webView.loadUrl(chargeModel.lastUrl)
        val settingsButton = findViewById<View>(R.id.button_settings) as Button
        settingsButton.setOnClickListener(WebViewClickListener(this))
        // ViewModelProvider returns the same view model across configuration changes. The current
        // chargeModel is assigned into it each time, so both keep pointing at one object.
        edyToCashChargeViewModel = ViewModelProvider(this).get(EdyToCashChargeViewModel::class.java)
        val eToCViewModel = edyToCashChargeViewModel
        eToCViewModel.edyToCashChargeModel = chargeModel
        eToCViewModel.userAuthorizationViewModel =
            ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        eToCViewModel.userAuthorizationViewModel.beginMediation(this)
        LiveDataObservers.observe(
            eToCViewModel.userAuthorizationViewModel.additionalRaCookieData,
            this,
            CredentialResultCallback(eToCViewModel, this)
        )
        eToCViewModel.authTypeSelectViewModel =
            ViewModelProvider(this).get(ChargeAuthViewModel::class.java)
        // The same userAuthorizationViewModel is shared with authTypeSelectViewModel, so the
        // observers below and the bridge use one instance.
        eToCViewModel.authTypeSelectViewModel.userAuthorizationViewModel = eToCViewModel.userAuthorizationViewModel
        LiveDataObservers.observe(
            eToCViewModel.authTypeSelectViewModel.userAuthorizationViewModel.additionalAuthResult,
            this,
            BiometricAuthResultCallback(eToCViewModel, this)
        )
        LiveDataObservers.observe(
            eToCViewModel.authTypeSelectViewModel.userAuthorizationViewModel.biometricStatusLazy.value,
            this,
            WebViewChargeCallback(eToCViewModel, this)
        )
        eToCViewModel.authTypeSelectViewModel.progressDialogState.observe(
            this,
            ChargeFlagObserver(eToCViewModel)
        )
        // Every JSON reply for the page passes here. Progress is dismissed and PostMessageRunnable
        // is queued on the WebView, so it runs on the UI thread after pending view work.
        LiveDataObservers.observe(edyToCashChargeViewModel.javaScriptPostData, this) { data ->
            ProgressDialogFragment.dismiss(this)
            val currentWebView = findViewById<View>(R.id.webview) as ResizeHandleWebView
            currentWebView.post(
                PostMessageRunnable(this, currentWebView, data)
            )
        }
        // true shows a non-cancelable progress dialog and false dismisses it;
        // TransactionCheckCallback posts false before replying to the page.
        edyToCashChargeViewModel.progressDialogState.observe(this) { state ->
            if (state as Boolean) {
                val dialogParams = ConfirmDialogParams()
                dialogParams.message = getString(R.string.dlg_cash_ex_main_progress_message)
                dialogParams.cancelable = false
                ProgressDialogFragment.show(this, dialogParams)
            } else {
                ProgressDialogFragment.dismiss(this)
            }
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Detaches the chrome client and size listener before destroy. A RuntimeException from the
        // lookup, cast or destroy is ignored, so teardown continues.
        try {
            val webView = findViewById<View>(R.id.webview) as ResizeHandleWebView
            webView.webChromeClient = null
            webView.setOnSizeChangedListener(null)
            webView.destroy()
        } catch (ignored: RuntimeException) {
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same key as the restore branch in onCreate, so chargeModel must stay
        // Serializable.
        outState.putSerializable("SAVE_INSTANCE_COMMON_WEB_VIEW", chargeModel)
    }

    /**
     * Every exit to the top page goes through here, carrying the current edyNo and the action. In
     * this class CHARGE is passed only by close_webview with reason change_charge_method; all
     * other callers pass NOTHING.
     */
    fun closeWithResult(closeTarget: CloseTarget) {
        val onCancelResult = TopPageTransition()
        onCancelResult.edyNo = chargeModel.edyNo
        onCancelResult.action = closeTarget
        TopPage.startTopPage(this, onCancelResult, false)
        finish()
    }

    /**
     * Dismisses any read-card dialog first, then shows a cancelable alert with the given title and
     * message; dismissing it closes the screen with NOTHING.
     */
    fun showErrorDialog(title: String?, message: String?) {
        ReadCardDialogFragment.dismissIfShowing(this)
        val parameters = DialogParams()
        parameters.title = title
        parameters.message = message
        parameters.dismissListener = CloseDialogListener()
        parameters.buttonText = getString(R.string.dlg_ok)
        parameters.cancelable = true
        StandardAlertDialogFragment.showReplacing(this, parameters)
    }

    override fun onError(idm: String?) {
        // An idm equal to the tracking_straycard string shows a card-mismatch dialog that closes
        // the screen. Any other value shows a read-error dialog whose dismissal reopens the
        // read-card dialog through RetryDialogListener.
        if (StringUtil.equalsNullSafe(idm, getString(R.string.tracking_straycard))) {
            Analytics.track("[Edy_Android_app]edy2cash:er_unmatchcard", "edy2cash_er_unmatchcard_close")
            val title = getString(R.string.exchange_alert_title_no_caution)
            val message = getString(R.string.exchange_alert_content_no_caution)
            showErrorDialog(title, message)
        } else {
            Analytics.track("[Edy_Android_app]edy2cash:er_timeout", "edy2cash_er_timeout_close")
            val parameters = DialogParams()
            parameters.title = getString(R.string.dlg_error_title_read_card)
            parameters.message = getString(R.string.dlg_error_message_read_card)
            parameters.dismissListener = RetryDialogListener()
            parameters.buttonText = getString(R.string.dlg_ok)
            StandardAlertDialogFragment.showReplacing(this, parameters)
        }
    }

    override fun onCancelled() {
        closeWithResult(CloseTarget.NOTHING)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        closeWithResult(CloseTarget.NOTHING)
    }

    /**
     * Drives the loading and reload filters from page events and keeps navigation inside the
     * charge pages.
     */
    class ChargeWebViewClient(activity: EdyToCashChargeCustomWebView) : WebViewClient() {
        val activityRef: WeakReference<EdyToCashChargeCustomWebView>

        init {
            activityRef = WeakReference<EdyToCashChargeCustomWebView>(activity)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            val eToC = activityRef.get()
            if (NfcUtils.isActivityGone(eToC)) {
                return
            }
            // The script is injected on every page start. It forwards only messages whose origin
            // equals the page's own origin, serialized as JSON strings, to the bridge's onMessage.
            LoadingFilterFragment.show(eToC, R.id.webview_filter)
            // Forward messages posted by the page to the native bridge
            view.evaluateJavascript("window.addEventListener ('message', "
                    + "event => {if (event.origin !== window.location.origin) return; EdyToCashNativeWebViewBridge."
                    + "onMessage(JSON.stringify(event.data));});", null)
        }

        override fun onPageFinished(view: WebView, url: String) {
            if (NfcUtils.isActivityGone(activityRef.get())) {
                return
            }
            val eToC = activityRef.get()!!
            super.onPageFinished(view, url)
            // After a load error the page is not recorded as lastUrl, and the reload filter
            // replaces the loading filter. The flag is cleared so the next load starts fresh.
            if (eToC.hasLoadError) {
                eToC.hasLoadError = false
                LoadingFilterFragment.hide(eToC, R.id.webview_filter)
                WebViewReloadFilterFragment.show(eToC, R.id.webview_filter_reload, ReloadListener())
            } else {
                eToC.chargeModel.lastUrl = url
                LoadingFilterFragment.hide(eToC, R.id.webview_filter)
            }
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (NfcUtils.isActivityGone(activityRef.get())) {
                return true
            }
            val eToC = activityRef.get()!!
            // Charge page URLs stay in the WebView, with the loading filter shown and any reload
            // filter removed. Every other URL goes to UrlLauncher, and returning true stops the
            // WebView navigating. When the activity is gone, navigation is blocked.
            if (isChargePageUrl(url)) {
                LoadingFilterFragment.show(eToC, R.id.webview_filter)
                WebViewReloadFilterFragment.remove(eToC, R.id.webview_filter_reload)
                view.loadUrl(url)
                return false
            }
            UrlLauncher.openUrlWithDialog(eToC, url, null)
            return true
        }

        /**
         * Accepts only https in any letter case, a host equal to the allowed domain or one of its
         * subdomains, and a path under /app/cash_exchange/3.0/. Example: https on a subdomain with
         * path /app/cash_exchange/3.0/top passes. The same URL over http fails, as does a host
         * ending in the domain text with no dot before it, or a path /app/cash_exchange/2.0/.
         */
        private fun isChargePageUrl(url: String): Boolean {
            val uri = Uri.parse(url)
            if (!"https".equals(uri.scheme, ignoreCase = true)) {
                return false
            }
            // Lowercasing makes the host comparison case-insensitive; a URL with no host is
            // rejected.
            val host = uri.host?.lowercase() ?: return false
            if (host != "payments.example" && !host.endsWith(".payments.example")) {
                return false
            }
            val path = uri.path ?: return false
            return path.startsWith("/app/cash_exchange/3.0/")
        }

        @Deprecated("Deprecated in Java")
        override fun onReceivedError(
            view: WebView, errorCode: Int, description: String, failingUrl: String) {
            if (NfcUtils.isActivityGone(activityRef.get())) {
                return
            }
            val eToC = activityRef.get()!!
            // Only sets the flag; onPageFinished acts on it.
            eToC.hasLoadError = true
        }

        override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) {
            // Form resubmission is always accepted without asking the user.
            resend.sendToTarget()
        }
    }

    companion object {
        @JvmStatic
        fun openCompleteScreen(activity: EdyToCashChargeCustomWebView, amount: Int, isSuccess: Boolean) {
            val record = EdyToCashChargeCompleteModel.StatusRecord(amount, isSuccess)
            val intent = Intent(activity, EdyToCashChargeComplete::class.java)
            intent.putExtra("TRANSITION_PARAMETER", record)
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
