/*
 * Hosts the point-charge web page in a WebView and relays messages between that page and native
 * card, authentication and gift code. onCreate builds or restores the EdyNoSession model,
 * configures the WebView, and wires the view models and LiveData observers. The page's window
 * messages are forwarded by an injected script to NativeWebViewBridge.onMessage, which dispatches
 * on the "type" field. A handshake sets up an AES key, encrypted "web_to_native" envelopes are
 * decrypted and re-dispatched, and other types start card reading, authentication, a gift request
 * or a return to the top page. Replies to the page go through PointChargeViewModel.postDataString,
 * whose observer here posts them into the WebView; nested callbacks reach the activity through
 * weak references and the shared model, which is saved across recreation.
 */
package jp.belvevio.edyapp.android.view.charge

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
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
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.analytics.params.Analytics
import app.auth3.UserAuthorizationViewModel
import base.BaseActivity
import app.biometric.BiometricAuth
import app.charge.AppPrefs
import app.charge.AppUtils
import app.charge.AutoChargeSettings
import app.charge.ChargeAuthResolver
import app.charge.CryptoHelper
import app.charge.FelicaControllerFactory
import app.charge.FelicaHelper
import app.charge.NfcUtils
import app.charge.ErrorHandler
import app.charge.UrlLauncher
import app.charge.UrlUtils
import app.charge.ViewHelpers
import app.charge.WebViewHelper
import app.charge.callback.AuthTypeObserver
import app.charge.callback.CallbackObserver
import app.charge.callback.ChargeDialogCoroutine
import app.charge.callback.DebugLoggingWebChromeClient
import app.charge.callback.PointChargeViewObserver
import app.charge.callback.PointChargePostMessageRunnable
import app.charge.callback.TokenAuthorizationCallback
import callback.ArtifactStringCallback as TokenRequestCallback
import app.charge.callback.ViewAnimateClickListener
import app.dialog.ProgressDialogFragment
import app.dialog.ReadCardDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.SerializableDialogDismissListener
import app.dialog2.SerializableDialogViewListener
import params.DialogParams
import params.ConfirmDialogParams
import app.dialog3.DialogStep
import app.dialog3.NoticeStep
import app.edy.request.DeviceCardInfoRequester
import app.edy.request.EdyOnlineRequests
import app.edy.request.GiftRequests
import app.filter.fragment.LoadingFilterFragment
import app.filter.fragment.WebViewReloadFilterFragment
import app.format.NumberFormatter
import app.charge2.FssStatusView
import app.charge2.GiftStartCallback
import app.model2.StringPair
import app.model4.EdyNoSession
import app.nfc3.NfcHelper
import toppage.TopPageParams
import app.util.ClientFactory
import com.google.firebase.crashlytics.internal.common.NfcCardStep
import edy.net.request.ApiAsyncTask
import edy.net.request.ApiRequest
import edy.net.request.ApiResponse
import edy.net.request.ChargeMethodHost
import edy.net.request.TaskHandler
import felica.model.CardDetails
import java.lang.ref.WeakReference
import java.util.HashMap
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.error.CommonError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CardGetDeviceCardInfoRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineLinkRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineLinkResultBean
import jp.belvevio.edyapp.android.common.util.EnvironmentUtil
import jp.belvevio.edyapp.android.common.view.ResizeHandleWebView
import jp.belvevio.edyapp.android.view.charge.ChargeAuthViewModel.ChargeAuthType
import jp.belvevio.edyapp.android.view.top.TopPage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import livedata.CombinedLiveData
import livedata.LiveDataObservers.observe
import org.json.JSONObject
import point.linkage.ActivePointStatus
import review.ReviewPrompt

/**
 * Implements TaskHandler by storing a ChargeMethodHost, and ReadCardListener so the card-read
 * dialog reports its result, cancellation or error back here.
 */
class PointChargeCustomWebView : BaseActivity(), TaskHandler, ReadCardDialogFragment.ReadCardListener {

    /**
     * Assigned in onCreate; onReadSuccess, the bridge and the nested callbacks all dereference it,
     * so none of them may run before onCreate has reached that assignment.
     */
    private lateinit var pointChargeViewModel: PointChargeViewModel

    /**
     * Only stored by setHandler and handed back by getHandler; nothing else in this activity reads
     * it.
     */
    private var handler: ChargeMethodHost? = null
    override fun setHandler(httpCancelable: ChargeMethodHost) {
        handler = httpCancelable
    }

    override fun getHandler(): ChargeMethodHost? {
        return handler
    }

    /**
     * Set by PageWebViewClient.onReceivedError during a load, then read and cleared in
     * onPageFinished to choose between the reload screen and recording the URL.
     */
    private var hasError = false
    /**
     * Shared session state: replaced in onCreate by a fresh instance or the saved one, written by
     * page, card and bridge callbacks (lastUrl, cardDetails, authType), and serialized in
     * onSaveInstanceState.
     */
    private var model = EdyNoSession()

    /**
     * Card details are stored before anything else so that a later "charge_result" can build the
     * gift request from them. When the record needs authentication, a blocking progress is shown
     * and an artifact string is fetched first; otherwise the details go straight to
     * sendFeliCaInfo.
     */
    override fun onReadSuccess(feliCaBean: CardDetails) {
        model.cardDetails = feliCaBean
        if (model.record.needsAuthentication()) {
            ErrorHandler.showBlockingProgress(this)
            pointChargeViewModel.userAuthorizationViewModel.fetchArtifactString(
                TokenRequestCallback(
                    { tokenWithError ->
                        if (tokenWithError.isSuccess) {
                            // The fetched token is passed as the last argument; FeliCaInfoCallback
                            // ends in sendFeliCaInfo on both success and failure, so the request's
                            // outcome never stops the flow.
                            DeviceCardInfoRequester.execute(
                                this,
                                FeliCaInfoCallback(this, pointChargeViewModel, feliCaBean),
                                feliCaBean.edyNo,
                                feliCaBean.issuerId,
                                tokenWithError.data as String
                            )
                        } else {
                            // A failed token fetch ends here with a localized error and no call to
                            // sendFeliCaInfo.
                            val error = tokenWithError.toAppError(this)
                            PointChargeViewModel.showLocalizedError(this, error)
                        }
                    },
                    this,
                    pointChargeViewModel
                )
            )
        } else {
            pointChargeViewModel.sendFeliCaInfo(this, feliCaBean)
        }
    }

    /**
     * Every exit path uses this method: it carries the record's edyNo and the requested action to
     * the top page, then finishes this activity.
     */
    fun returnToTopPage(action: TopPageParams.TopPageTransition.TransactionAction) {
        val transition = TopPageParams.TopPageTransition()
        transition.action = action
        transition.edyNo = model.record.edyNo
        TopPage.startTopPage(this, transition, false)
        finish()
    }

    /**
     * Only a message equal to the E014 string is treated as a mismatched card; any other message
     * takes the timeout branch.
     */
    override fun onError(s: String?) {
        if (AppUtils.equalsNullSafe(s, getString(R.string.E014_RE_EDYCARD))) {
            Analytics.sendEvent(
                "[Edy_Android_app]cashpoint:er_unmatchcard",
                "cashpoint_er_unmatchcard_close"
            )
            val params = DialogParams()
            params.title = getString(R.string.U057_TITLE)
            params.message = getString(R.string.U057_TEXT)
            // Dismissing the mismatch dialog leaves for the top page, whereas the timeout dialog's
            // listener reopens the card-read dialog so the user can try again.
            params.dismissListener = CloseOnDismiss()
            params.positiveButtonText = getString(R.string.COMMON_BUTTON_CLOSE)
            // Only the mismatch dialog is modal; the timeout dialog is shown without setting this
            // flag.
            params.isModal = true
            StandardAlertDialogFragment.showReplacing(this, params)
        } else {
            Analytics.sendEvent(
                "[Edy_Android_app]cashpoint:er_timeout",
                "cashpoint_er_timeout_close"
            )
            val params = DialogParams()
            params.title = getString(R.string.E003_TITLE)
            params.message = getString(R.string.E003_TEXT)
            params.dismissListener = ReadCardOnDismiss()
            params.positiveButtonText = getString(R.string.COMMON_BUTTON_CLOSE)
            StandardAlertDialogFragment.showReplacing(this, params)
        }
    }

    /**
     * Cancelling the card read leaves the screen rather than staying on the page.
     */
    override fun onCancelled() {
        returnToTopPage(TopPageParams.TopPageTransition.TransactionAction.NOTHING)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back always leaves for the top page; it never navigates back through the WebView
        // history.
        returnToTopPage(TopPageParams.TopPageTransition.TransactionAction.NOTHING)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_point_charge_custom_webview)
        findViewById<TextView>(R.id.appCommon_title).text = getString(R.string.A019_TITLE)
        
        // A fresh start requires the caller to put an EdyNoRecord under "TRANSITION_PARAMETER";
        // the cast to a non-null type throws if that extra is missing or has another type.
        if (bundle == null) {
            val intentParam = intent.getSerializableExtra("TRANSITION_PARAMETER") as EdyNoSession.EdyNoRecord
            model = EdyNoSession()
            model.record = intentParam
            val cardType = intentParam.cardType
            // The auth type is resolved twice. If the card type resolves to BIOMETRICS, biometrics
            // is used; otherwise a second lookup with a null card type decides PASSWORD, and
            // anything else becomes NONE. For example, a card type that resolves to PASSWORD fails
            // the first test and falls to the null-type lookup.
            val authType = ChargeAuthResolver.resolveChargeAuthType(this, cardType)
            if (authType == AutoChargeSettings.AuthType.BIOMETRICS) {
                model.authType = ChargeAuthType.AUTH_TYPE_BIOMETRICS
            } else if (ChargeAuthResolver.resolveChargeAuthType(this, null) == AutoChargeSettings.AuthType.PASSWORD) {
                model.authType = ChargeAuthType.AUTH_TYPE_PASSWORD
            } else {
                model.authType = ChargeAuthType.AUTH_TYPE_NONE
            }
            // A fresh start loads the charge page from resources; a restored instance keeps the
            // lastUrl saved earlier, so the page reopens where it was.
            model.lastUrl = getString(R.string.URL_CASH_CHARGE_POINT_CHARGE)
        } else {
            // This key must match the one written in onSaveInstanceState.
            model = bundle.getSerializable("SAVE_INSTANCE_COMMON_WEB_VIEW") as EdyNoSession
        }
        CookieSyncManager.createInstance(this)
        val webView = findViewById<ResizeHandleWebView>(R.id.appCommon_webView)
        webView.webViewClient = PageWebViewClient(this)
        webView.webChromeClient = DebugLoggingWebChromeClient()
        // The name registered here must match the global used by the script injected in
        // onPageStarted.
        webView.addJavascriptInterface(NativeWebViewBridge(this), "NativeWebViewBridge")
        val settings = webView.settings
        settings.cacheMode = 2
        if (EnvironmentUtil.isSdkAtLeast(21)) {
            // Mixed content is blocked only on API 21 and later, where this setting exists.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        ViewHelpers.configureWebView(webView)
        // A single flag from the record drives overview mode, the wide viewport and the initial
        // scale, which is set only when the flag is on.
        val isWideWebViewSupported = model.record.useWideViewport
        settings.loadWithOverviewMode = isWideWebViewSupported
        settings.useWideViewPort = isWideWebViewSupported
        if (isWideWebViewSupported) {
            webView.setInitialScale(1)
        }
        // The user agent is built from the current settings together with the card's edyNo.
        settings.userAgentString =
            WebViewHelper.buildUserAgent(settings, model.record.edyNo, this, "Grampus")
        settings.builtInZoomControls = false
        // The URL is loaded after all settings are applied, so the first load already uses them.
        findViewById<ResizeHandleWebView>(R.id.appCommon_webView).loadUrl(model.lastUrl)
        val button = findViewById<Button>(R.id.appCommon_backButton)
        button.setOnClickListener(ViewAnimateClickListener(this))
        pointChargeViewModel = ViewModelProvider(this).get(PointChargeViewModel::class.java)
        // The view model now points to the same model object as the activity, so writes made by
        // either side are visible to the other.
        pointChargeViewModel.pointChargeModel = model
        val userAuthVM = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        pointChargeViewModel.userAuthorizationViewModel = userAuthVM
        // Mediation starts before the observers below subscribe to the exchange token and cookie
        // data.
        userAuthVM.beginMediation(this)
        val exchangeTokenData = pointChargeViewModel.userAuthorizationViewModel.additionalExchangeTokenData
        val cookieData = pointChargeViewModel.userAuthorizationViewModel.additionalRaCookieData
        // The exchange-token and cookie LiveData are merged so that ChargeAuthResultHandler reacts
        // to them through one observer.
        observe(
            CombinedLiveData(applicationContext, exchangeTokenData, cookieData),
            this,
            ChargeAuthResultHandler(pointChargeViewModel, this)
        )
        val chargeAuthVM = ViewModelProvider(this).get(ChargeAuthViewModel::class.java)
        pointChargeViewModel.authTypeSelectViewModel = chargeAuthVM
        chargeAuthVM.userAuthorizationViewModel = pointChargeViewModel.userAuthorizationViewModel
        observe(
            pointChargeViewModel.authTypeSelectViewModel.userAuthorizationViewModel.additionalAuthResult,
            this,
            BiometricAuthResultHandler(pointChargeViewModel, this)
        )
        // Reading biometricStatusLazy.value initialises the lazy here, so the status LiveData
        // exists once onCreate returns.
        observe(
            pointChargeViewModel.authTypeSelectViewModel.userAuthorizationViewModel.biometricStatusLazy.value,
            this,
            PointChargeViewObserver(pointChargeViewModel, this)
        )
        val authTypeObserver = AuthTypeObserver(pointChargeViewModel)
        pointChargeViewModel.authTypeSelectViewModel.progressDialogState.observe(this, authTypeObserver)

        // All replies to the page arrive through this LiveData. The observer dismisses any
        // progress dialog and queues a PointChargePostMessageRunnable on the WebView, so the
        // message is delivered from the WebView's own message queue.
        observe(pointChargeViewModel.postDataString, this) { str ->
            ProgressDialogFragment.dismissIfShowing(this)
            val mWebView = findViewById<ResizeHandleWebView>(R.id.appCommon_webView)
            mWebView.post(
                PointChargePostMessageRunnable(
                    this,
                    mWebView,
                    str
                )
            )
        }
        // The view model's progress state shows a non-cancelable loading dialog when it is true
        // and dismisses it when it is false.
        pointChargeViewModel.progressDialogState.observe(this, CallbackObserver { isShow ->
            if (isShow as Boolean) {
                val progressDialogParams = ConfirmDialogParams()
                progressDialogParams.message = getString(R.string.COMMON_TEXT_NOW_LOADING)
                progressDialogParams.cancelable = false
                ProgressDialogFragment.show(
                    this,
                    progressDialogParams
                )
            } else {
                ProgressDialogFragment.dismissIfShowing(this)
            }
        })

    }

    /**
     * The chrome client and the size listener are detached before destroy. A RuntimeException
     * thrown during teardown is swallowed so that it cannot break activity destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            val webView = findViewById<ResizeHandleWebView>(R.id.appCommon_webView)
            webView.webChromeClient = null
            webView.setOnSizeChangedListener(null)
            webView.destroy()
        } catch (e: RuntimeException) {
            // do nothing
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The whole session model, including lastUrl and any cardDetails read so far, is what
        // onCreate restores.
        outState.putSerializable("SAVE_INSTANCE_COMMON_WEB_VIEW", model)
    }

    /**
     * Callback for the device card info request started in onReadSuccess. The response and request
     * beans are cast, but their contents do not change the outcome, because both completions
     * forward the read card to sendFeliCaInfo.
     */
    class FeliCaInfoCallback(
        activity: PointChargeCustomWebView,
        private val viewModel: PointChargeViewModel,
        private val feliCaBean: CardDetails
    ) : ApiAsyncTask.ApiAsyncTaskCallbacks<ApiRequest, ApiResponse> {
        /**
         * A weak reference lets a pending request outlive a finished activity; each method checks
         * isActivityGone before calling get()!!.
         */
        private val activityRef: WeakReference<PointChargeCustomWebView> =
            WeakReference(activity)

        override fun onStart(
            context: Context,
            request: ApiRequest,
            asyncTask: ApiAsyncTask<ApiRequest, ApiResponse>
        ) {
            val requestBean = request as CardGetDeviceCardInfoRequestBean
        }

        override fun onFailure(
            result: ApiResponse,
            context: Context,
            request: ApiRequest
        ) {
            val resultBean = result as CardGetDeviceCardInfoResultBean
            val requestBean = request as CardGetDeviceCardInfoRequestBean
            if (!NfcUtils.isActivityGone(activityRef.get())) {
                viewModel.sendFeliCaInfo(activityRef.get()!!, feliCaBean)
            }
        }

        override fun onSuccess(
            result: ApiResponse,
            context: Context,
            request: ApiRequest
        ) {
            val resultBean = result as CardGetDeviceCardInfoResultBean
            val requestBean = request as CardGetDeviceCardInfoRequestBean
            if (!NfcUtils.isActivityGone(activityRef.get())) {
                viewModel.sendFeliCaInfo(
                    activityRef.get()!!,
                    feliCaBean
                )
            }
        }
    }

    /**
     * Keeps navigation that matches the charge-page pattern inside the WebView, opens every other
     * link through UrlLauncher, and drives the loading and reload overlays.
     */
    class PageWebViewClient(activity: PointChargeCustomWebView) :
        WebViewClient() {
        private val activityRef: WeakReference<PointChargeCustomWebView> =
            WeakReference(activity)

        override fun onFormResubmission(
            webView: WebView,
            dontResend: Message,
            resend: Message
        ) {
            // A form resubmission is always re-sent without asking the user.
            resend.sendToTarget()
        }

        /**
         * If an error was flagged during the load, the flag is cleared, the loading overlay is
         * hidden and the reload overlay is shown, and lastUrl is left unchanged so that restoring
         * reopens the last page that loaded. Otherwise the finished URL is recorded.
         */
        override fun onPageFinished(webView: WebView, url: String) {
            if (NfcUtils.isActivityGone(activityRef.get())) return
            val activity = activityRef.get()!!
            super.onPageFinished(webView, url)
            if (activity.hasError) {
                activity.hasError = false
                LoadingFilterFragment.hide(activity, R.id.main_loadingFilter)
                WebViewReloadFilterFragment.show(
                    activity,
                    R.id.main_reloadFilter,
                    ReloadViewListener()
                )
            } else {
                activity.model.lastUrl = url
                LoadingFilterFragment.hide(activity, R.id.main_loadingFilter)
            }
        }

        override fun onPageStarted(
            webView: WebView,
            url: String,
            favicon: Bitmap?
        ) {
            if (NfcUtils.isActivityGone(activityRef.get())) return
            // The loading overlay shown here is hidden in onPageFinished.
            LoadingFilterFragment.show(activityRef.get()!!, R.id.main_loadingFilter)
            // Injected at every page start. The listener ignores messages whose origin differs
            // from the page's own and passes the rest to the bridge as a JSON string.
            webView.evaluateJavascript(
                "window.addEventListener ('message', event => {if (event.origin !== window.location.origin) { return; } NativeWebViewBridge.onMessage(JSON.stringify(event.data));});",
                null
            )
        }

        @Deprecated("Deprecated in Java")
        override fun onReceivedError(
            webView: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            // Only the flag is set here; the reload overlay appears when onPageFinished runs for
            // the same load.
            if (NfcUtils.isActivityGone(activityRef.get())) return
            val activity = activityRef.get()!!
            activity.hasError = true
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(
            webView: WebView,
            url: String
        ): Boolean {
            // Once the activity is gone, returning true blocks every navigation.
            if (NfcUtils.isActivityGone(activityRef.get())) return true
            val activity = activityRef.get()!!
            // The pattern accepts http or https, any subdomain of one fixed host and one fixed
            // path prefix. A URL on that host but outside the prefix fails the match and goes to
            // UrlLauncher.
            return if (Regex("https?://([^/?#@]*\\.)?points\\.example/app/cash_exchange/3\\.0/.*").matches(url)) {
                LoadingFilterFragment.show(activity, R.id.main_loadingFilter)
                WebViewReloadFilterFragment.remove(activity, R.id.main_reloadFilter)
                webView.loadUrl(url)
                false
            } else {
                // Returning true stops the WebView from loading URLs that are handed to
                // UrlLauncher.
                UrlLauncher.openUrlWithDialog(activity, url, null)
                true
            }
        }
    }

    /**
     * Serializable so that it can be stored with the reload overlay's parameters. It looks the
     * WebView up in the activity it is given instead of holding a reference, then clears the view
     * and reloads it.
     */
    class ReloadViewListener : SerializableDialogViewListener {
        override fun onViewClick(activity: FragmentActivity, view: View) {
            LoadingFilterFragment.show(activity, R.id.main_loadingFilter)
            WebViewReloadFilterFragment.remove(activity, R.id.main_reloadFilter)
            val mainWebView = activity.findViewById<WebView>(R.id.appCommon_webView)
            mainWebView.clearView()
            mainWebView.reload()
        }
    }

    /**
     * Drives the UI while a gift started from "charge_result" runs, using the DialogStep chosen
     * there. In EXTERNAL mode it turns reader mode on when the mode becomes available and
     * schedules it off on message and completion; INTERNAL mode skips both.
     */
    class FssStatusHandler(
        activity: PointChargeCustomWebView,
        progress: DialogStep
    ) : FssStatusView {
        private val step: DialogStep = progress
        private val activityRef: WeakReference<PointChargeCustomWebView> =
            WeakReference(activity)

        /**
         * Returns false only when the activity is gone; otherwise it always reports the mode as
         * available after showing the step's notice.
         */
        override fun isModeAvailable(type: ClientFactory.StorageMode): Boolean {
            if (NfcUtils.isActivityGone(activityRef.get())) return false
            val activity = activityRef.get()!!
            if (ClientFactory.StorageMode.EXTERNAL == type) {
                NfcHelper.enableReaderMode(activity)
            }
            step.showNotice(activity)
            return true
        }

        override fun showLoading() {
            if (NfcUtils.isActivityGone(activityRef.get())) return
            // Shows the card-read dialog with both flags false while loading is in progress.
            ReadCardDialogFragment.show(activityRef.get()!!, false, false)
        }

        override fun hideLoading() {
            if (NfcUtils.isActivityGone(activityRef.get())) return
            step.showInfo(activityRef.get()!!)
        }

        override fun startMode(type: ClientFactory.StorageMode) {
            if (NfcUtils.isActivityGone(activityRef.get())) return
            val activity = activityRef.get()!!
            if (ClientFactory.StorageMode.EXTERNAL == type) {
                // The read dialog shown by showLoading is dismissed before the caution step, but
                // only for EXTERNAL mode.
                ReadCardDialogFragment.dismissIfShowing(activity)
            }
            step.showCaution(activity)
        }

        override fun showMessage(
            type: ClientFactory.StorageMode,
            tag: String?,
            message: String?
        ) {
            if (NfcUtils.isActivityGone(activityRef.get())) return
            val activity = activityRef.get()!!
            if (ClientFactory.StorageMode.EXTERNAL == type) {
                NfcHelper.scheduleDisableReaderMode(activity)
            }
            ProgressDialogFragment.dismissIfShowing(activity)
            // The tag and message pass to CommonError as a pair; either may be null.
            CommonError.start(
                activity,
                StringPair(tag, message)
            )
        }

        override fun showError(code: String?, description: String?) {
            if (NfcUtils.isActivityGone(activityRef.get())) return
            val activity = activityRef.get()!!
            ProgressDialogFragment.dismissIfShowing(activity)
            CommonError.start(
                activity,
                StringPair(code, description)
            )
        }

        /**
         * Dismisses the progress dialog, records the gift for the review prompt, logs analytics,
         * leaves for the top page and shows a toast. For example, gifted 1500 logs amount "1500"
         * and puts the formatted number into W002_TEXT. Every auth type except BIOMETRICS is
         * logged as "input_pw", including NONE.
         */
        override fun onCompleted(mode: ClientFactory.StorageMode, gifted: Int) {
            if (NfcUtils.isActivityGone(activityRef.get())) return
            val activity = activityRef.get()!!
            if (ClientFactory.StorageMode.EXTERNAL == mode) {
                NfcHelper.scheduleDisableReaderMode(activity)
            }
            ProgressDialogFragment.dismissIfShowing(activity)
            // The application context is used for the prefs, toast and review record, because
            // returnToTopPage below finishes this activity.
            val context = activity.applicationContext
            ReviewPrompt.recordGift(context)

            val analyticsParams = HashMap<String, String>()
            analyticsParams["amount"] = gifted.toString()

            val analyticsParamsComWv = HashMap<String, String>()
            var authType = "input_pw"
            if (ChargeAuthType.AUTH_TYPE_BIOMETRICS == activity.model.authType) {
                authType = "device_auth"
            }
            analyticsParamsComWv["authentication_method"] = authType
            Analytics.logEventWithParams(analyticsParams, "[Edy_Android_app]cashpoint:charge_done", analyticsParamsComWv)
            activity.returnToTopPage(TopPageParams.TopPageTransition.TransactionAction.NOTHING)
            val message = context.getString(R.string.W002_TEXT, NumberFormatter.formatNumber(gifted))
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()

            // The in-app messaging prefs depend on registration. A registered card stores the
            // attribute "screenname". Otherwise the attribute "cardtype" stores the edyNoType
            // ordinal as text, so ordinal 2 becomes "2", and a fixed fallback string is stored
            // when the type is null.
            val record = activity.model.record
            val registered: Boolean = NfcUtils.isCardRegistered(record.edyNo)
            val prefs = AppPrefs.getInstance(activity.applicationContext)
            if (registered) {
                AppPrefs.PrefKey.INAPP_MESSAGING_EVENT_NAME.manipulator.set("complete-pointcharge", prefs)
                AppPrefs.PrefKey.INAPP_MESSAGING_ATTRIBUTE_KEY.manipulator.set("screenname", prefs)
                AppPrefs.PrefKey.INAPP_MESSAGING_ATTRIBUTE_VALUE.manipulator.set("complete-pointcharge", prefs)
            } else {
                val edyNoType = record.edyNoType
                val typeStr = (edyNoType?.ordinal?.toString() ?: "dummyValue")
                AppPrefs.PrefKey.INAPP_MESSAGING_EVENT_NAME.manipulator.set("complete-pointcharge", prefs)
                AppPrefs.PrefKey.INAPP_MESSAGING_ATTRIBUTE_KEY.manipulator.set("cardtype", prefs)
                AppPrefs.PrefKey.INAPP_MESSAGING_ATTRIBUTE_VALUE.manipulator.set(typeStr, prefs)
            }
        }

        /**
         * Dismisses both dialogs and schedules reader mode off whatever the mode, then opens
         * PointChargeCardGiftError without finishing this activity.
         */
        override fun finishFlow() {
            if (NfcUtils.isActivityGone(activityRef.get())) return
            val activity: PointChargeCustomWebView = activityRef.get()!!
            ReadCardDialogFragment.dismissIfShowing(activity)
            NfcHelper.scheduleDisableReaderMode(activity)
            ProgressDialogFragment.dismissIfShowing(activity)
            activity.startActivity(Intent(activity, PointChargeCardGiftError::class.java))
        }
    }

    /**
     * Valid only when the dialog's host is this activity, because of the cast. It reopens the
     * card-read dialog for the record's edyNo, which routes the next read back to onReadSuccess.
     */
    class ReadCardOnDismiss : SerializableDialogDismissListener {
        override fun onDismiss(fragment: FragmentActivity, di: DialogInterface) {
            val mActivity = fragment as PointChargeCustomWebView
            ReadCardDialogFragment.showDialog(
                mActivity.supportFragmentManager,
                true,
                true,
                true,
                mActivity.model.record.edyNo
            )
        }
    }

    /**
     * The cast ties this listener to dialogs hosted by this activity; dismissing the dialog leaves
     * for the top page.
     */
    class CloseOnDismiss : SerializableDialogDismissListener {
        override fun onDismiss(fragment: FragmentActivity, di: DialogInterface) {
            (fragment as PointChargeCustomWebView).returnToTopPage(
                TopPageParams.TopPageTransition.TransactionAction.NOTHING
            )
        }
    }

    /**
     * Whether linking the card online succeeds or fails, it continues by starting the INTERNAL
     * FeliCa controller, so a failed link does not stop the charge flow.
     */
    class PointChargeEdyLinkCallback(activity: PointChargeCustomWebView) :
        ApiAsyncTask.ApiAsyncTaskCallbacks<ApiRequest, ApiResponse> {
        private val activityRef: WeakReference<PointChargeCustomWebView> =
            WeakReference(activity)

        override fun onStart(
            context: Context,
            request: ApiRequest,
            asyncTask: ApiAsyncTask<ApiRequest, ApiResponse>
        ) {
            val requestBean = request as EdyOnlineLinkRequestBean
        }

        override fun onFailure(
            result: ApiResponse,
            context: Context,
            request: ApiRequest
        ) {
            val resultBean = result as EdyOnlineLinkResultBean
            val requestBean = request as EdyOnlineLinkRequestBean
            startController(context)
        }

        override fun onSuccess(
            result: ApiResponse,
            context: Context,
            request: ApiRequest
        ) {
            val resultBean = result as EdyOnlineLinkResultBean
            val requestBean = request as EdyOnlineLinkRequestBean
            startController(context)
        }

        private fun startController(context: Context) {
            if (NfcUtils.isActivityGone(activityRef.get())) return
            FelicaControllerFactory.createController(
                activityRef.get()!!,
                PointChargeAuthCallback(),
                ClientFactory.StorageMode.INTERNAL
            )
        }
    }

    /**
     * Needs the context it receives to be this activity. Messages and errors both end in a dialog
     * whose dismissal returns to the top page, and card info is stored in the model and then sent
     * on through the view model.
     */
    class PointChargeAuthCallback :
        FelicaControllerFactory.FelicaCallback<Context> {
        override fun showMessage(
            context: Context,
            message: String?
        ) {
            val activity = context as PointChargeCustomWebView
            ProgressDialogFragment.dismissIfShowing(activity)
            FelicaHelper.showDialog(
                activity,
                message,
                CloseOnDismiss()
            )
        }

        override fun showError(context: Context, message: String?) {
            val activity = context as PointChargeCustomWebView
            ProgressDialogFragment.dismissIfShowing(activity)
            FelicaHelper.showDialog(
                activity,
                message,
                CloseOnDismiss()
            )
        }

        override fun onCardInfo(context: Context, feliCaBean: CardDetails) {
            val activity = context as PointChargeCustomWebView
            activity.model.cardDetails = feliCaBean
            activity.pointChargeViewModel.sendFeliCaInfo(activity, feliCaBean)
        }

    }

    class NativeWebViewBridge(val activity: PointChargeCustomWebView) {
        @JavascriptInterface
        @Throws(Exception::class)
        fun onMessage(event: String): Boolean {
            val fragment = activity
            val viewModel = fragment.pointChargeViewModel

            // Malformed JSON makes the constructor throw a JSONException, which propagates out of
            // the method as its throws declaration allows.
            val envelope = JSONObject(event)
            val messageType = envelope.optString("type")
            // A message without a type, or with an empty one, is treated as fatal and leaves the
            // screen.
            if (AppUtils.isEmpty(messageType)) {
                fragment.returnToTopPage(TopPageParams.TopPageTransition.TransactionAction.NOTHING)
                return false
            }
            // 暗号化されたメッセージの受信
            if ("web_to_native" == messageType) {
                val payload = envelope.optString("payload")
                // The payload has the form "ciphertext.iv", and trailing empty segments are
                // dropped before counting. For example, "abc.def" gives two parts and continues,
                // while "abc", "abc." and "a.b.c" give one, one and three parts and leave the
                // screen.
                val parts = payload.split(".").dropLastWhile { it.isEmpty() }
                if (parts.size != 2) {
                    fragment.returnToTopPage(TopPageParams.TopPageTransition.TransactionAction.NOTHING)
                    return false
                }
                val ciphertext = parts[0]
                val iv = parts[1]

                // payloadの復号化
                // 復号化したメッセージでもう一度このメソッドが呼ばれる
                val key = viewModel.pointChargeModel.secretKey!!
                onMessage(CryptoHelper.decryptAesGcm(key, ciphertext, iv))
                return false
            }
            // optJSONObject yields null when the payload is missing or is not an object;
            // "request_handshake" reads its payload as a string from the envelope instead.
            val payload = envelope.optJSONObject("payload")
            when (messageType) {
                // webからの決済結果の返却
                "charge_result" -> {
                    if (payload == null) {
                        fragment.returnToTopPage(TopPageParams.TopPageTransition.TransactionAction.NOTHING)
                        return true
                    }
                    // This is only valid if onReadSuccess or onCardInfo has already stored card
                    // details in the model.
                    val felicaBean = fragment.model.cardDetails
                    // delay_days is read as text with a default of "-1". For example, a missing
                    // value gives -1 and "abc" gives null, and both leave the screen; "2" returns
                    // true with no further action; "0" goes on to start the gift.
                    val delayDays = payload.optString("delay_days", "-1").toIntOrNull()
                    // delay_days が無い時
                    if (delayDays == null || delayDays < 0) {
                        fragment.returnToTopPage(TopPageParams.TopPageTransition.TransactionAction.NOTHING)
                        return true
                    }
                    if (1 <= delayDays) {
                        return true
                    }
                    val grampusGiftNo = payload.optString("gftno")
                    val mGrampusGiftNo = payload.optString("mgftseq")
                    // The amount defaults to 0 when the field is missing or not a number.
                    val giftedAmount = payload.optInt("amount")
                    val edyNo = fragment.model.cardDetails.edyNo
                    TopPage.setPendingEdyNo(edyNo)
                    // Registered cards get a NoticeStep and others get an NfcCardStep. The step's
                    // first screen is shown before the gift request starts, and FssStatusHandler
                    // moves it on from there.
                    val step: DialogStep = if (NfcUtils.isCardRegistered(edyNo)) {
                        NoticeStep()
                    } else {
                        NfcCardStep()
                    }
                    step.showError(fragment)
                    val listener = FssStatusHandler(
                        fragment,
                        step
                    )
                    // All card fields come from the stored details, and the two limits are
                    // converted to Int. GiftStartCallback reports progress and the result to the
                    // handler.
                    GiftRequests.startGift(
                        fragment,
                        GiftStartCallback(
                            felicaBean.edyNo,
                            felicaBean.issuerId,
                            giftedAmount,
                            listener
                        ) as ApiAsyncTask.ApiAsyncTaskCallbacks<jp.belvevio.edyapp.android.common.network.servers.duc.requests.GiftStartRequestBean, jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftStartResultBean>,
                        felicaBean.edyNo,
                        felicaBean.issuerId,
                        felicaBean.recordIndex,
                        felicaBean.chargeLimit.toInt(),
                        felicaBean.retentionLimit.toInt(),
                        felicaBean.executionId.toString(),
                        grampusGiftNo,
                        mGrampusGiftNo
                    )
                    return true
                }

                // webviewからのトークン要求
                "request_authorization" ->
                    viewModel.userAuthorizationViewModel.fetchToken(
                        TokenAuthorizationCallback(
                            viewModel,
                            fragment
                        ) as (jp.belvevio.edyapp.android.common.livedata.DataWithError<r10.one.auth.Token?>) -> Unit
                    )

                "request_native_auth" -> {
                    // An available or unknown biometric status launches ChargeDialogCoroutine in
                    // viewModelScope on the Main dispatcher, because this method runs off the main
                    // thread. A disabled status shows the auth error dialog, and any other status
                    // shows the retry dialog, both tagged "return_native_auth".
                    val status = viewModel.authTypeSelectViewModel.userAuthorizationViewModel.biometricAuth.checkStatus()
                    when (status) {
                        BiometricAuth.BiometricStatus.BIOMETRICS_STATUS_AVAILABLE,
                        BiometricAuth.BiometricStatus.BIOMETRICS_STATUS_UNKNOWN -> {
                            viewModel.viewModelScope.launch(Dispatchers.Main) {
                                ChargeDialogCoroutine(
                                    viewModel,
                                    fragment
                                ).execute()
                            }
                        }
                        BiometricAuth.BiometricStatus.BIOMETRICS_STATUS_DISABLED -> {
                             viewModel.showAuthErrorDialog(
                                 fragment,
                                 "return_native_auth"
                             )
                        }
                        else -> {
                             viewModel.showRetryDialog(
                                 fragment,
                                 "return_native_auth"
                             )
                        }
                    }
                }

                "close_webview" -> {
                    if (payload == null) {
                        fragment.returnToTopPage(TopPageParams.TopPageTransition.TransactionAction.NOTHING)
                        return true
                    }
                    // getString throws a JSONException when "reason" is missing. Only
                    // "change_charge_method" returns with the CHARGE action; any other reason uses
                    // NOTHING.
                    val reason = payload.getString("reason")
                    if ("change_charge_method" == reason)
                        fragment.returnToTopPage(TopPageParams.TopPageTransition.TransactionAction.CHARGE)
                    else
                        fragment.returnToTopPage(TopPageParams.TopPageTransition.TransactionAction.NOTHING)
                }

                // 初期化情報の取得
                "request_initialize" -> {
                    // Builds the "return_initialize" reply from the record, the prefs and a
                    // signature over idm and edyNo, then hands it to sendToWeb.
                    val edyNo = viewModel.pointChargeModel.record.edyNo
                    val appName = "edy"
                    val chargeFlow = "pointOrCashToEdy"
                    val apiVersion = fragment.getString(R.string.H_RACality_API_Version_Param)
                    val idm = viewModel.pointChargeModel.record.idm
                    val aplKey = UrlUtils.createSignature(fragment, idm, edyNo)
                    val tabName = if (NfcUtils.isCardRegistered(edyNo)) {
                        "osaifu_keitai"
                    } else {
                        "edy_card"
                    }
                    val prefs = AppPrefs.getInstance(fragment)
                    // The cast requires the UUID pref to hold a String.
                    val uuid = AppPrefs.PrefKey.UUID.manipulator.get(prefs) as String

                    val explainShownManipulator = AppPrefs.PrefKey.CASH_POINT_TO_EDY_CHARGE_EXPLAIN_ALREADY_SHOW.manipulator
                    // The flag is read and then set to true. For example, stored false gives
                    // is_first_charge true on the first call and false on every later call.
                    val firstCharge = !(explainShownManipulator.get(prefs) as Boolean)
                    explainShownManipulator.set(true, prefs)
                    var pointAccountLinked = true
                    // The page is told the point account is linked unless the record's point
                    // status is UNSET.
                    if (ActivePointStatus.UNSET == viewModel.pointChargeModel.record.pointStatus) {
                        pointAccountLinked = false
                    }
                    val idToken = viewModel.pointChargeModel.record.idToken
                    var rakutenId = viewModel.pointChargeModel.record.rakutenId
                    // The ID is masked with maskTail before it is placed in the reply.
                    rakutenId = AppUtils.maskTail(rakutenId)

                    val responsePayload = JSONObject()
                    responsePayload.put("app_name", appName)
                    responsePayload.put("charge_flow", chargeFlow)
                    responsePayload.put("tab_name", tabName)
                    responsePayload.put("api_version", apiVersion)
                    responsePayload.put("apl_key", aplKey)
                    responsePayload.put("uuid", uuid)
                    responsePayload.put("edyno", edyNo)
                    responsePayload.put("idm", idm)
                    responsePayload.put("is_first_charge", firstCharge)
                    responsePayload.put("id_token", idToken)
                    responsePayload.put("rakuten_id", rakutenId)
                    responsePayload.put("point_account_linked", pointAccountLinked)

                    val response = JSONObject()
                    response.put("type", "return_initialize")
                    response.put("payload", responsePayload)
                    val returnInformation = response.toString()
                    viewModel.sendToWeb(returnInformation)

                }

                "request_charge_screen_info" -> {
                    // Chooses how the card is read. A registered card that the page reports as
                    // linked, but whose point status is UNSET, is linked online first and then
                    // read by the internal controller. Any other registered card goes straight to
                    // the controller. An unregistered card is read through the dialog, which leads
                    // to onReadSuccess.
                    if (payload == null) {
                        fragment.returnToTopPage(TopPageParams.TopPageTransition.TransactionAction.NOTHING)
                        return true
                    }
                    val model = fragment.model.record
                    var pointStatusFailed = false
                    if (ActivePointStatus.UNSET == model.pointStatus) {
                        pointStatusFailed = true
                    }
                    val hasPointAccount = payload.optBoolean("point_account_linked", false)
                    if (NfcUtils.isCardRegistered(model.edyNo) && hasPointAccount && pointStatusFailed) {
                        ErrorHandler.showBlockingProgress(fragment)
                        EdyOnlineRequests.link(
                            fragment,
                            PointChargeEdyLinkCallback(fragment) as ApiAsyncTask.ApiAsyncTaskCallbacks<EdyOnlineLinkRequestBean, EdyOnlineLinkResultBean>,
                            model.edyNo,
                            model.idm,
                            model.token
                        )
                    } else if (NfcUtils.isCardRegistered(fragment.model.record.edyNo)) {
                        ErrorHandler.showBlockingProgress(fragment)
                        FelicaControllerFactory.createController(
                            fragment,
                            PointChargeAuthCallback(),
                            ClientFactory.StorageMode.INTERNAL
                        )
                    } else {
                        // 端末に登録されていないカードは読み取りダイアログで読み取る
                        val edyNo = fragment.model.record.edyNo
                        ReadCardDialogFragment.showDialog(
                            fragment.supportFragmentManager,
                            true,
                            true,
                            true,
                            edyNo
                        )
                    }
                }

                // webviewからの認証方法の指定
                "request_precharge_authenticate" -> {
                    if (payload == null) {
                        fragment.returnToTopPage(TopPageParams.TopPageTransition.TransactionAction.NOTHING)
                        return true
                    }
                    // auth_mode is matched against the enum ordinals, so the page's numbers must
                    // follow ChargeAuthType's declaration order. Values other than biometrics or
                    // password change nothing, yet the message still returns true.
                    val authType = payload.optInt("auth_mode", ChargeAuthType.AUTH_TYPE_NONE.ordinal)
                    // 生体認証の場合
                    if (authType == ChargeAuthType.AUTH_TYPE_BIOMETRICS.ordinal) {
                        fragment.model.authType = ChargeAuthType.AUTH_TYPE_BIOMETRICS
                        // The Boolean argument is true for biometrics and false for password;
                        // selectAuthType follows in both branches.
                        PointChargeViewModel.startCredentialAuth(fragment.pointChargeViewModel, true)
                        fragment.pointChargeViewModel.selectAuthType()
                        // パスワードの場合
                    } else if (authType == ChargeAuthType.AUTH_TYPE_PASSWORD.ordinal) {
                        fragment.model.authType = ChargeAuthType.AUTH_TYPE_PASSWORD
                        PointChargeViewModel.startCredentialAuth(fragment.pointChargeViewModel, false)
                        fragment.pointChargeViewModel.selectAuthType()
                    }
                }

                // 鍵交換
                "request_handshake" -> {
                    // The page's public key arrives as a plain string payload. A new key pair is
                    // generated on every handshake: the first element replaces secretKey, which is
                    // used to decrypt "web_to_native", and the second is encrypted with the page's
                    // key and sent back.
                    viewModel.pointChargeModel.webViewPublicKey = envelope.optString("payload")
                    val pair = CryptoHelper.generateAesKey()
                    viewModel.pointChargeModel.secretKey = pair.first
                    val encryptedKey =
                        CryptoHelper.encryptRsa(viewModel.pointChargeModel.webViewPublicKey, pair.second)
                    val handShake = JSONObject()
                    handShake.put("type", "return_handshake")
                    handShake.put("payload", encryptedKey)
                    // webに返却
                    viewModel.postDataString.postValue(handShake.toString())
                }

                else -> return false
            }
            // Every recognised type reaches this point unless its branch has already returned.
            return true
        }
    }

}
