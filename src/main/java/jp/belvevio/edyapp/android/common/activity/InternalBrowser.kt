/*
 * Hosts an in-app WebView that opens a start URL or a POST request handed over by the launching
 * screen, tracks whether the current page counts as a service page, and turns special URLs and
 * JavaScript alerts or prompts into native actions: returning to the top screen, starting charge
 * flows, or launching an external plugin activity. The nested WebViewClient writes the activity's
 * flags (pageLoading, loadError, hasServicePage, pluginLaunched), and back handling and
 * onActivityResult read them. Nested listeners reach the activity only through weak references and
 * skip their work once it is gone or finishing. Plugin results come back under request code 2000
 * and are mapped to a PaymentResult before a page load, toast or dialog. Page state lives in a
 * serializable StateHolder that is saved and restored across recreation.
 */
package jp.belvevio.edyapp.android.common.activity

import reflect.signature.SignatureFactory
import reflect.signature.Invocation
import app.aspect.DoubleTapAspect
import app.auth3.UserAuthorizationViewModel
import authoperation.AuthOperationObserver
import app.autocharge3.AuthOperationViewModel
import authoperation.AuthTokenObserver
import app.autocharge3.SdkInitializer
import app.autocharge.AutoChargeFlow
import app.autocharge.ChargeMethodFlow
import app.charge.state.ChargeStateHolder
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.SerializableDialogButtonClickListener
import app.dialog2.SerializableDialogViewListener
import params.ConfirmDialogParams
import params.DialogParams
import base.BaseActivity
import app.error.ContextError
import app.filter.fragment.LoadingFilterFragment
import app.filter.fragment.PlaceholderFragment
import app.filter.fragment.WebViewReloadFilterFragment
import app.filter.fragment.WebViewUncontinuableFilterFragment
import app.charge.AppUtils
import app.charge.ErrorHandler
import helper.LoginIdMismatchError
import app.charge.UrlLauncher
import app.charge.ViewHelpers
import app.charge.WebViewHelper
import app.charge.WebViewHelper.JsBridgeScript
import app.charge.WebViewHelper.JsMethodInfo
import app.charge.WebViewHelper.PaymentResult
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import jp.belvevio.edyapp.android.common.util.EnvironmentUtil
import jp.belvevio.edyapp.android.common.view.ResizeHandleWebView
import jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationComplete
import jp.belvevio.edyapp.android.view.top.TopPage
import livedata.CombinedLiveData
import livedata.LiveDataObserver
import app.model2.BaseRecord
import app.model2.StateHolder
import payment.model.ChargeSetting
import app.crash.ErrorReporter
import edy.net.request.ChargeMethodHost
import edy.net.request.TaskHandler
import app.util2.ToastHelper
import toppage.TopPageParams
import trace.CreateTracer
import analytics.AnalyticsTracker
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.regex.Pattern

/**
 * 内部ブラウザ
 */
class InternalBrowser : BaseActivity(), TaskHandler {

    /**
     * Assigned in onCreate after the first page load has been requested, so nothing may read it
     * before onCreate finishes; ChargeMethodCallback reads it to store the operation context and
     * start the auth operation.
     */
    lateinit var viewModel: AuthOperationViewModel

    /**
     * Backing field for the TaskHandler contract; only setHandler writes it and only getHandler
     * reads it.
     */
    var listener: ChargeMethodHost? = null

    /**
     * Set in onPageFinished when a finished page counts as a service page; onBackPressed uses it
     * to choose between WebView history navigation and the toast.
     */
    var hasServicePage: Boolean = false
    /**
     * Raised in onPageStarted and lowered at the end of onPageFinished; while it is true,
     * onPageStarted skips URL handling and onBackPressed does nothing.
     */
    var pageLoading: Boolean = false
    /**
     * Raised by onReceivedError and consumed by the next onPageFinished, which resets it and shows
     * the reload dialog instead of recording the URL.
     */
    var loadError: Boolean = false
    /**
     * True from the moment handleUrl starts the plugin activity until onActivityResult or a launch
     * failure clears it, so a repeated plugin intent URL is ignored in that window.
     */
    var pluginLaunched: Boolean = false

    /**
     * Holds connection (launch settings), session (optional POST body) and message (last recorded
     * page URL); code throughout dereferences it with !!, so onCreate must assign it before any
     * other callback runs.
     */
    var params: StateHolder? = null

    /** ヘッダーの表示フラグ */
    var headerVisible: Boolean = true

    /** フッターの表示フラグ */
    var footerVisible: Boolean = true

    /**
     * Stores the host given through the TaskHandler contract; it is handed back unchanged by
     * getHandler.
     */
    override fun setHandler(handler: ChargeMethodHost) {
        listener = handler
    }

    override fun getHandler(): ChargeMethodHost? {
        return listener
    }

    /**
     * トップ画面に戻る.
     */
    fun returnToTop() {
        // The overlay is hidden before leaving, so it does not stay visible if this activity
        // lingers while finishing.
        LoadingFilterFragment.hide(this, R.id.webview_loading_container)
        // トップ画面に遷移
        TopPageParams.TopPageTransition().let {
            // The false argument is passed through to TopPage unchanged; the transition object
            // carries no action, unlike the charge and gift transitions built in handleUrl.
            TopPage.startTopPage(this, it, false)
        }
        // Finishing removes the browser, so the top screen replaces it rather than sitting above
        // it.
        finish()
    }

    /**
     * 共通ダイアログの初期設定を行う
     *
     * @param params DialogParams
     */
    fun applyDialogDefaults(params: DialogParams) {
        // Every dialog built from these defaults closes the browser on its button unless the
        // caller replaces the listener afterwards.
        val closeListener = CloseBrowserListener()

        // Callers run this first and then overwrite message, buttonText or listener, so any field
        // they set before the call would be lost.
        val title = getString(R.string.str_error_title)
        val buttonText = getString(R.string.foundation_common_ok)

        // タイトル・ボタンテキスト・リスナー設定
        params.title = title
        params.buttonText = buttonText
        params.listener = closeListener
        // The dialog cannot be dismissed with back or by tapping outside, so the button listener
        // always decides what happens next.
        params.cancelable = false
    }

    /**
     * 確認ダイアログを表示する.
     */
    fun showCustomDialog() {
        // ErrorHandler fills the confirm parameters for a blocking progress display; cancelable is
        // then forced off so back cannot dismiss it.
        val params = ConfirmDialogParams().also {
            ErrorHandler.setBlockingProgress(it, this)
            it.cancelable = false
        }
        ProgressDialogFragment.show(this, params)
    }

    /**
     * Handles the return from the plugin activity that handleUrl started with request code 2000;
     * other request codes only reach the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2000) {
            // FeliCaプラグインからの戻り
            pluginLaunched = false
            // Looked up before mapping the result because both the OK and CANCEL branches act on
            // the page currently loaded.
            val currentWebView: WebView = findViewById<ResizeHandleWebView>(R.id.common_web_view)

            // 結果コードを判定
            val result = if (requestCode != 2000) {
                PaymentResult.UNKNOWN_ERROR
            } else {
                // Maps the plugin's result code: RESULT_OK needs a non-null data URI to count as
                // OK; fixed codes map to named errors; any other four-digit code starting with 8
                // is a transport error. For example, 8123 gives TRANSPORT_ERROR, while 812 or 9123
                // gives UNKNOWN_ERROR.
                when (resultCode) {
                    // A RESULT_OK without a data URI, or an exception while reading it, falls back
                    // to UNKNOWN_ERROR.
                    RESULT_OK -> try {
                        val uri = data?.data
                        if (uri == null) {
                            PaymentResult.UNKNOWN_ERROR
                        } else {
                            uri.toString()
                            PaymentResult.OK
                        }
                    } catch (e: Exception) {
                        PaymentResult.UNKNOWN_ERROR
                    }
                    RESULT_CANCELED -> PaymentResult.CANCEL
                    4000 -> PaymentResult.FELICA_LOCKED_ERROR
                    4010 -> PaymentResult.MFC_COMPETED_ERROR
                    6200 -> PaymentResult.NEED_VERSION_UP_ERROR
                    6210 -> PaymentResult.FAILED_INIT_ERROR
                    6233 -> PaymentResult.DUPLICATION_OTHER_ERROR
                    6833 -> PaymentResult.DUPLICATION_ERROR
                    else -> {
                        val code = resultCode.toString()
                        if (code.length == 4 && code.startsWith("8")) {
                            PaymentResult.TRANSPORT_ERROR
                        } else {
                            PaymentResult.UNKNOWN_ERROR
                        }
                    }
                }
            }

            // Only the locked, duplication and competed branches set this message; one shared
            // dialog after the when shows it.
            var errorMessage: String? = null
            when (result) {
                // The URI returned by the plugin is loaded as the next page; the loading overlay
                // stays up because only non-OK results hide it below.
                PaymentResult.OK -> currentWebView.loadUrl(data!!.data!!.toString())
                PaymentResult.CANCEL -> {
                    ToastHelper.show(applicationContext, getString(R.string.cmn_felica_cancel_toast))
                    // When the current page is internal or the usage-history page, the browser
                    // cannot continue, so a blocking filter screen is shown over the WebView.
                    val url = currentWebView.url
                    if (WebViewHelper.isInternalUrl(this, url) || url!!.contains("UsageHistoryGet.do")) {
                        LoadingFilterFragment.hide(this, R.id.webview_loading_container)
                        val returnListener = ReturnToTopListener()
                        val manager = supportFragmentManager
                        val fragment = manager.findFragmentById(R.id.app_filter_container)
                        val transaction = manager.beginTransaction()
                        // An existing uncontinuable filter is shown again rather than stacked;
                        // otherwise a new one gets a listener that leads back to the top screen.
                        if (fragment != null && fragment is WebViewUncontinuableFilterFragment) {
                            transaction.show(fragment)
                        } else {
                            // 続行不可画面を追加
                            val newFragment = WebViewUncontinuableFilterFragment()
                            val arguments = Bundle()
                            // The fragment reads this listener from its arguments under this key,
                            // so the key must match the fragment's own lookup.
                            arguments.putSerializable("PARAM_KEY_APP_TOP_BUTTON_ON_CLICK_LISTENER", returnListener)
                            newFragment.arguments = arguments
                            transaction.add(R.id.app_filter_container, newFragment, null)
                        }
                        // Committed allowing state loss because this runs from onActivityResult,
                        // which can arrive when state may already be saved.
                        transaction.commitAllowingStateLoss()
                    }
                }
                // Offers the store page for the plugin; the button opens the store through
                // KMarketLinkHolder instead of closing the browser.
                PaymentResult.NEED_VERSION_UP_ERROR -> {
                    val marketListener = KMarketLinkHolder()
                    val dialogParams = DialogParams()
                    // Defaults are applied first so that the message, button text and listener set
                    // afterwards override them.
                    applyDialogDefaults(dialogParams)
                    dialogParams.message = WebViewHelper.buildMessage(getString(R.string.cmn_felica_need_version_up), 6200, this)
                    dialogParams.buttonText = getString(R.string.foundation_market_button)
                    dialogParams.listener = marketListener
                    dialogParams.cancelable = false
                    StandardAlertDialogFragment.showDialog(this, dialogParams)
                }
                // The message includes the raw result code through WebViewHelper.buildMessage; the
                // dialog itself is shown after the when.
                PaymentResult.FELICA_LOCKED_ERROR ->
                    errorMessage = WebViewHelper.buildMessage(getString(R.string.cmn_felica_locked), resultCode, this)
                PaymentResult.DUPLICATION_ERROR ->
                    errorMessage = WebViewHelper.buildMessage(getString(R.string.cmn_felica_duplication), resultCode, this)
                // Both codes share one message; the extra key for the conflicting-app list follows
                // the same SDK and boot-package check used to pick the plugin package elsewhere.
                PaymentResult.MFC_COMPETED_ERROR, PaymentResult.DUPLICATION_OTHER_ERROR -> {
                    val baseMessage = WebViewHelper.buildMessage(getString(R.string.cmn_felica_competed), resultCode, this)
                    // 競合しているアプリの一覧を取得
                    val conflictList = data!!.getStringArrayExtra(
                        if (EnvironmentUtil.isSdkAtLeast(Build.VERSION_CODES.Q)
                            && UrlLauncher.hasWebPluginActivity(this, "com.felicanetworks.mfw.a.boot")
                        ) "com.felicanetworks.mfw.a.boot.CONFLICT_LIST"
                        else "com.felicanetworks.mfw.a.main.CONFLICT_LIST"
                    )
                    // Only the first entry of the conflict list is named; an absent or empty list
                    // leaves just the base message.
                    errorMessage = (baseMessage +
                        if (conflictList != null && conflictList.isNotEmpty())
                            getString(R.string.cmn_felica_conflict_app, conflictList[0]) else ""
                    )
                }
                PaymentResult.TRANSPORT_ERROR -> {
                    val dialogParams = DialogParams()
                    // Starts from the default error dialog and appends the numeric code, e.g. code
                    // 8123 adds a line formatted from the transport-error string with 8123.
                    ErrorHandler.setDefaultErrorDialog(dialogParams, this)
                    dialogParams.message = (dialogParams.message +
                        getString(R.string.cmn_felica_transport_error_code, resultCode.toString())
                    )
                    // Replaces the default listener so that the button closes the browser or
                    // returns to the top screen.
                    dialogParams.listener = CloseBrowserListener()
                    StandardAlertDialogFragment.showDialog(this, dialogParams)
                }
                else -> {
                    // Covers UNKNOWN_ERROR and any other unmapped result with a generic device
                    // error.
                    val message = getString(R.string.cmn_common_deviceerror)
                    val dialogParams = DialogParams()
                    applyDialogDefaults(dialogParams)
                    dialogParams.message = message
                    StandardAlertDialogFragment.showDialog(this, dialogParams)
                }
            }
            // Only a successful result keeps the overlay, because a new page load follows; every
            // other outcome ends the wait here.
            if (result != PaymentResult.OK) {
                LoadingFilterFragment.hide(this, R.id.webview_loading_container)
            }
            // Dialog for the error branches that only filled errorMessage; nothing is shown when
            // none of them ran.
            if (!AppUtils.isEmpty(errorMessage)) {
                val dialogParams = DialogParams()
                applyDialogDefaults(dialogParams)
                dialogParams.message = errorMessage
                StandardAlertDialogFragment.showDialog(this, dialogParams)
            }
        }
    }

    /**
     * 戻る.
     */
    override fun onBackPressed() {
        // Records the back press for tracing before any branch runs, so it is logged even when
        // nothing else happens.
        AnalyticsTracker.trackBackPressed(SignatureFactory.createInvocation(BACK_JOIN_POINT_TAG, this, this))
        // Branch order matters: the back-aspect flag wins over everything, then a browser with
        // neither header nor footer closes outright, and only then is the loading and service-page
        // state consulted.
        if (params!!.connection.useBackAspect) {
            super.onBackPressed()

        } else if (!footerVisible && !headerVisible) {
            // フッター・ヘッダー両方とも非表示
            finish()

        } else if (!pageLoading) {
            // ページロード中は処理なし
            if (!hasServicePage) {
                // サービス外画面ではトーストを表示
                ToastHelper.show(
                    applicationContext,
                    getString(R.string.cmn_internal_browser_toast)
                )
            } else {
                // サービス内画面
                val currentWebView =
                    findViewById<ResizeHandleWebView>(R.id.common_web_view)!!
                // Walks back through WebView history first; only when the history is empty does
                // back leave the browser.
                if (currentWebView.canGoBack()) {
                    // 前画面が存在する
                    currentWebView.goBack()
                    // The overlay is hidden right away; the next onPageStarted shows it again if
                    // the back navigation starts a load.
                    LoadingFilterFragment.hide(this, R.id.webview_loading_container)
                } else {
                    // 後続処理
                    if (params!!.connection.registered) {
                        // 登録済の場合
                        returnToTop()
                    } else {
                        // 未登録の場合
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Only calls the superclass.
     */
    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
    }

    /**
     * Builds the screen from either the saved StateHolder or the launch intent, configures the
     * WebView and its header and footer, starts the first load, and then wires the auth view
     * models and their observers.
     */
    override fun onCreate(bundle: Bundle?) {
        // The trace runs before the superclass onCreate so it covers the whole creation.
        CreateTracer.trace(SignatureFactory.createInvocationWithArg(CLICK_JOIN_POINT_TAG, this, this, bundle))
        super.onCreate(bundle)
        // requestWindowFeature must come before setContentView; the platform rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_common_web_view)

        // Holds the URL chosen below; it is loaded with GET or POST once the WebView is set up.
        var url: String? = null

        // On restore, the start URL is the last recorded page, or connection.edyNumber when no
        // page was recorded yet. On a fresh start, it is connection.edyNumber.
        if (bundle != null) {
            // アプリ再開時
            params = bundle.getSerializable("SAVE_INSTANCE_COMMON_WEB_VIEW") as StateHolder?
            url = params!!.message ?: params!!.connection.edyNumber

        } else {
            // アプリ起動時
            val receivedIntent = intent
            // Both extras are read as Serializable; the POST extra is only present when launched
            // through launchForPost, so session may be null.
            val connectionState = receivedIntent
                .getSerializableExtra("TRANSITION_PARAMETER") as StateHolder.ConnectionState?
            val messageHolder = receivedIntent
                .getSerializableExtra("TRANSITION_PARAMETER_FOR_POST") as StateHolder.MessageHolder?

            params = StateHolder()
            // Connection and session come straight from the intent; message stays unset until
            // onPageFinished records a URL.
            params!!.connection = connectionState
            params!!.session = messageHolder

            // 前画面からの遷移先URLを設定
            url = params!!.connection.edyNumber
        }

        // Cookie Sync
        CookieSyncManager.createInstance(this)
        // WebViewの設定
        val currentWebView = findViewById<ResizeHandleWebView>(R.id.common_web_view)!!
        // WebViewClientの設定
        currentWebView.webViewClient = BrowserWebViewClient(this)
        // ChromeClient設定
        currentWebView.webChromeClient = BrowserChromeClient(this)
        // SizeChangedListener（フッタのリサイズ処理）の設定
        currentWebView.setOnSizeChangedListener(ResizeListener(this))

        // WebSettingsの設定
        val settings = currentWebView.settings
        // WebViewはキャッシュを使用しない.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // The mixed-content setter exists from API 21, so older versions skip it.
        if (EnvironmentUtil.isSdkAtLeast(21)) {
            // 混在コンテンツは互換モードで扱う
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // WebViewの設定(1)
        ViewHelpers.configureWebView(currentWebView)

        // WebViewの設定(2)
        val scaleFlg = params!!.connection.wideViewPort
        // Both viewport flags follow the one connection setting so wide and overview mode are
        // switched together.
        settings.loadWithOverviewMode = scaleFlg
        settings.useWideViewPort = scaleFlg
        // An initial scale of 1 percent is set only in wide viewport mode.
        if (scaleFlg) {
            currentWebView.setInitialScale(1)
        }

        // User-Agentの用意
        settings.userAgentString =
            WebViewHelper.buildUserAgent(settings, params!!.connection.baseRecord.label, this, "Grampus")

        // JavaScript and automatic window opening are enabled only for connections with a header;
        // other pages load with the WebView's default JavaScript setting.
        if (params!!.connection.hasHeader) {
            settings.javaScriptEnabled = true
            settings.javaScriptCanOpenWindowsAutomatically = true
        }

        // ヘッダーの設定
        val header = findViewById<View>(R.id.header)!!
        // A hidden header also clears headerVisible, which onBackPressed checks together with
        // footerVisible.
        if (!params!!.connection.hasHeader) {
            // ヘッダーを非表示にした場合
            headerVisible = false
            header.visibility = View.GONE

        } else {
            // ヘッダーを表示する場合
            header.visibility = View.VISIBLE

            // ヘッダーボタンの設定
            val headerLayout = findViewById<ImageView>(R.id.header_layout)
            headerLayout!!.setOnClickListener(HeaderClickListener(this))
        }
        // フッタの設定
        val footer = findViewById<ImageView>(R.id.footer)
        // The footer is hidden for any of four connection flags, so a page with a header never has
        // a footer.
        val connection = params!!.connection

        // DM向け遷移の場合 or フルスクリーン指定の場合 or ヘッダーボタン有りの場合
        if (connection.hideFooter || connection.fullScreen || connection.hasHeader || connection.useBackAspect) {
            // フッタを非表示にする
            footerVisible = false
            footer.visibility = View.GONE
        } else {
            // フッタを表示する場合
            if (footerVisible) {
                // The footer is given an explicit size only when the screen width divided by
                // scaledDensity exceeds 320; e.g. 1080 px at 3.0 gives 360 and resizes the footer,
                // while 720 px at 3.0 gives 240 and keeps the layout size.
                val context = applicationContext
                val metrics: DisplayMetrics = context.resources.displayMetrics

                val screenWidth = LoginIdMismatchError.screenWidth(context)
                val scaledDensity = screenWidth / metrics.scaledDensity

                // 端末の横幅が480dp以上の場合
                if (480.0f < scaledDensity || 320.0f < scaledDensity) {
                    // Height keeps the proportion of the two values from screenSize; e.g. values
                    // 720 and 100 with a 1080 px width give 100 * 1080 / 720 = 150.
                    val height = LoginIdMismatchError.screenSize(context)[1] * screenWidth /
                        LoginIdMismatchError.screenSize(context)[0]
                    val footerParams = LinearLayout.LayoutParams(screenWidth, height)
                    footer.layoutParams = footerParams
                }
            }
            // フッターボタンの設定
            footer.setOnClickListener(FooterClickListener(this))
        }

        // 最初のwebview 読み込み時にダイアログが表示されている場合は除去する
        val activity = this
        // An uncontinuable filter left over from before recreation would block the freshly loaded
        // page, so it is removed.
        val manager = activity.supportFragmentManager
        val dialogFragment = manager.findFragmentById(R.id.app_filter_container)

        if (dialogFragment != null && dialogFragment is WebViewUncontinuableFilterFragment) {
            val transaction = manager.beginTransaction()
            transaction.remove(dialogFragment)
            // トランザクションをコミット
            transaction.commitAllowingStateLoss()
        }

        // 前画面からの遷移先URLを表示
        val view = findViewById<ResizeHandleWebView>(R.id.common_web_view)!!
        // A non-empty POST body takes precedence over the header path and its custom request
        // headers.
        val postMessage = params!!.session
        // POSTデータの取得
        val webData = postMessage?.body ?: ""

        if (!AppUtils.isEmpty(webData)) {
            // セッション引継ぎデータ有の場合
            view.postUrl(url, webData.toByteArray())
        } else {
            // Header connections clear a cookie by expiring it, send the label as an auth header
            // with an empty User-Agent header, and clear the cache before the GET.
            if (params!!.connection.hasHeader) {
                // 表示用URLからCookieを削除
                val manager1 = CookieManager.getInstance()
                // Setting max-age=0 tells the cookie store to drop that cookie for the given URL.
                manager1.setCookie("https://cash.marketplace.example/", "chicken=; max-age=0")

                val headers = HashMap<String, String?>()
                headers["Convert-Auth-ID"] = params!!.connection.baseRecord.label
                headers["User-Agent"] = ""
                view.clearCache(true)
                // url comes from connection.edyNumber or the restored message; the !! throws if
                // both are null.
                view.loadUrl(url!!, headers)
            } else {
                // セッション引継ぎデータ無の場合
                view.loadUrl(url!!)
            }
        }

        // The auth view model is created after the first load starts; it gets the
        // user-authorization view model from the same ViewModelProvider so both share the
        // activity's scope.
        viewModel = ViewModelProvider(this).get(AuthOperationViewModel::class.java)
        viewModel.userAuthorizationViewModel = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)

        // Mediation starts before any observer is attached; observers then pick up the cookie and
        // token LiveData.
        viewModel.userAuthorizationViewModel.beginMediation(this)

        // Cookie data alone drives AuthOperationObserver; the same cookie data also feeds the
        // combined source below.
        LiveDataObserver.observe(
            viewModel.userAuthorizationViewModel.raCookieData,
            this,
            AuthOperationObserver(viewModel, this)
        )

        // CombinedLiveData merges the exchange-token and cookie sources so AuthTokenObserver
        // reacts to changes in either.
        val combinedLiveData = CombinedLiveData(
            viewModel.getApplication<Application>(),
            viewModel.userAuthorizationViewModel.exchangeTokenData,
            viewModel.userAuthorizationViewModel.raCookieData
        )

        LiveDataObserver.observe(combinedLiveData, this, AuthTokenObserver(viewModel, this))
    }

    /**
     * Background Destroy.
     */
    override fun onDestroy() {
        // The WebView is torn down after the superclass finishes destroying the activity.
        super.onDestroy()
        try {
            // Clients and the size listener are detached before destroy so no callback reaches
            // this activity during teardown.
            val currentWebView = findViewById<ResizeHandleWebView>(R.id.common_web_view)
            if (currentWebView != null) {
                currentWebView.webChromeClient = null
                currentWebView.webViewClient = null
                currentWebView.setOnSizeChangedListener(null)
                // Any RuntimeException from teardown is swallowed so destruction always completes.
                currentWebView.destroy()
            }
        } catch (ignore: RuntimeException) {
        }
    }

    /**
     * {@inheritDoc}
     * アプリが終了してしまう可能性がある状態で呼ばれるメソッド
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        // Saves the whole StateHolder under the key onCreate restores from; message then holds the
        // last recorded URL used as the restore start page.
        super.onSaveInstanceState(bundle)
        val holder = params
        val message = holder!!.message
        bundle.putSerializable("SAVE_INSTANCE_COMMON_WEB_VIEW", holder)
    }

    /**
     * Footer tap: debounced through the shared DoubleTapAspect timestamp, then returns to the top
     * screen if the activity still exists.
     */
    class FooterClickListener(browser: InternalBrowser) : View.OnClickListener {
        companion object {
            @JvmField
            val ON_CLICK_JOIN_POINT: Invocation.InvocationTarget

            init {
                // Builds the join-point target once per class for the tracing call in onClick.
                val factory = SignatureFactory(FooterClickListener::class.java, "InternalBrowser.java")
                ON_CLICK_JOIN_POINT = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.common.activity.InternalBrowser\$FooterOnClickListener", "android.view.View", "view", "void"))
            }
        }

        /**
         * Weak so the listener kept by the footer view does not keep the activity alive.
         */
        val browserRef = WeakReference(browser)

        override fun onClick(view: View) {
            // Initialization runs with the traced invocation before the click logic.
            SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(ON_CLICK_JOIN_POINT, this, this, view))
            try {
                // 連打防止
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    // The accepted click stamps the shared time, so header and footer taps
                    // debounce against each other as well.
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis()
                    // InternalBrowserの参照を取得
                    val activity = browserRef.get()
                    // 参照が存在しないか，遷移済みの場合は処理を行わない
                    if (activity == null || activity.isFinishing) {
                        return
                    }
                    // トップ画面に戻る
                    activity.returnToTop()
                } else {
                    // A stored time later than now, e.g. after the clock moves backward, is reset
                    // to 500 ms before now so clicks can be accepted again.
                    val now = System.currentTimeMillis()
                    if (now < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = now - 500L
                    }
                }
            } catch (th: Throwable) {
                // Any failure in the click is reported rather than thrown into the view system.
                ErrorReporter.getInstance().report(th)
            }

        }
    }

    /**
     * Header tap: same debounce and return-to-top behavior as the footer listener, sharing the
     * same timestamp.
     */
    class HeaderClickListener(browser: InternalBrowser) : View.OnClickListener {
        companion object {
            @JvmField
            val ON_CLICK_JOIN_POINT: Invocation.InvocationTarget

            init {
                val factory = SignatureFactory(HeaderClickListener::class.java, "InternalBrowser.java")
                ON_CLICK_JOIN_POINT = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.common.activity.InternalBrowser\$HeaderOnClickListener", "android.view.View", "v", "void"))
            }
        }

        /**
         * Weak reference, as in the footer listener.
         */
        val browserRef = WeakReference(browser)

        /**
         * Same flow as FooterClickListener.onClick, traced under this class's own join point.
         */
        override fun onClick(v: View) {
            SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(ON_CLICK_JOIN_POINT, this, this, v))
            try {
                // 連打防止
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis()
                    // InternalBrowserの参照を取得
                    val activity = browserRef.get()
                    // 参照が存在しないか，遷移済みの場合は処理を行わない
                    if (activity == null || activity.isFinishing) {
                        return
                    }
                    // トップ画面に戻る
                    activity.returnToTop()
                } else {
                    val now = System.currentTimeMillis()
                    if (now < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = now - 500L
                    }
                }
            } catch (th: Throwable) {
                ErrorReporter.getInstance().report(th)
            }

        }
    }

    /**
     * FeliCaプラグインのマーケット画面へ遷移する.
     */
    class KMarketLinkHolder : SerializableDialogButtonClickListener {

        /**
         * Opens the store page of the plugin variant present on this device; the boot package is
         * chosen only from Android 10 with its web plugin activity installed.
         */
        override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface, which: Int) {
            // FeliCaプラグインのマーケットURLを取得
            val uri = Uri.parse(
                if (EnvironmentUtil.isSdkAtLeast(Build.VERSION_CODES.Q)
                    && UrlLauncher.hasWebPluginActivity(activity, "com.felicanetworks.mfw.a.boot")
                ) "market://details?id=com.felicanetworks.mfw.a.boot"
                else "market://details?id=com.felicanetworks.mfw.a.main"
            )

            // マーケットへの遷移
            var intent = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK lets the store open in its own task because this activity finishes right
            // after.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                // The activity finishes only when the store actually opened.
                activity.startActivity(intent)
                activity.finish()
            } catch (e: ActivityNotFoundException) {
                // With no app to handle the store link, the existing standard dialog is removed by
                // tag before the replacement is shown.
                val fm = activity.supportFragmentManager
                val t = fm.beginTransaction()
                val fragment = fm.findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG")
                if (fragment != null) t.remove(fragment)
                // トランザクションをコミット
                t.commit()
                // Runs the removal now so the old dialog is gone before the new one is added under
                // the same tag.
                activity.supportFragmentManager.executePendingTransactions()

                // メッセージを取得
                val message = activity.getString(R.string.cmn_error_nopushstore)
                // ダイアログの表示
                val finishListener = FinishActivityListener()

                // Not cancelable; its only way out is the button, which finishes the activity.
                val params = DialogParams()
                params.message = message
                params.buttonText = activity.getString(R.string.foundation_common_ok)
                params.listener = finishListener
                params.cancelable = false
                StandardAlertDialogFragment.showDialog(activity, params)
            }

        }
    }

    /**
     * 画面を終了させる.
     */
    class FinishActivityListener : SerializableDialogButtonClickListener {
        /**
         * Finishes whichever activity hosts the dialog.
         */
        override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface, which: Int) {
            activity.finish()
        }
    }

    /**
     * Default button action for browser dialogs: registered users go to the top screen, others
     * just close the browser.
     */
    class CloseBrowserListener : SerializableDialogButtonClickListener {
        override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface, which: Int) {
            // The cast assumes the dialog was shown from an InternalBrowser; any other host throws
            // ClassCastException.
            val browser = activity as InternalBrowser
            // 後続処理
            if (browser.params!!.connection.registered) {
                // 登録済の場合
                browser.returnToTop()
            } else {
                // 未登録の場合
                browser.finish()
            }
        }
    }

    /**
     * Used by the uncontinuable filter: removes whatever fragment sits in the filter container,
     * opens the top screen and finishes.
     */
    class ReturnToTopListener : SerializableDialogViewListener {
        override fun onViewClick(activity: FragmentActivity, view: View) {
            // トップ画面に遷移
            activity.supportFragmentManager.findFragmentById(R.id.app_filter_container)?.let { activity.supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
            // Same plain top-screen transition as returnToTop, but the loading overlay is not
            // hidden here.
            TopPageParams.TopPageTransition().let {
                TopPage.startTopPage(activity, it, false)
            }
            activity.finish()
        }
    }

    /**
     * ReloadOnRetryListener
     */
    class ReloadOnRetryListener : SerializableDialogViewListener {

        /**
         * Both fields are filled by onPageFinished when a load error happened; a listener missing
         * either one makes the retry click do nothing.
         */
        var pageUrl: String? = null
        var authToken: String? = null

        /**
         * Reloads the current page and removes the reload dialog; without a URL, token or WebView
         * the dialog stays as it is.
         */
        override fun onViewClick(activity: FragmentActivity, view: View) {
            // ロード中URLとauthTokenがnullでないことを条件とする
            val webView = activity.findViewById<WebView>(R.id.common_web_view)

            // authToken carries the connection label, so a null label also blocks the retry.
            if (pageUrl != null && authToken != null && webView != null) {
                // ローディング表示
                LoadingFilterFragment.show(activity, R.id.webview_loading_container)

                // WebViewクリア
                webView.clearView()

                // Web画面をリロード
                webView.reload()

                // リロードダイアログを除去
                WebViewReloadFilterFragment.remove(activity, R.id.app_filter_container)
            }
        }
    }

    /**
     * Shows or hides the footer as the WebView height changes, comparing each new height against
     * the first height seen and the footer's own height.
     */
    class ResizeListener(browser: InternalBrowser) : ResizeHandleWebView.OnSizeChangedListener {
        /**
         * Weak so the WebView's listener does not keep the activity alive.
         */
        val browserRef: Reference<InternalBrowser?> = WeakReference(browser)

        /**
         * WebView height from the first call; later calls compare against this baseline.
         */
        var lastHeight = 0
        /**
         * Footer height, read on the first call and read again while it is still zero or less.
         */
        var viewHeight = 0

        /** 初回呼び出しフラグ */
        var firstLayout = true

        /**
         * Posts a visibility change to ResizeHandler instead of applying it inside the size
         * callback.
         */
        override fun onResize() {
            // Activityの参照を取得
            val activity = browserRef.get()
            // 参照が存在しないか，遷移済みの場合は処理を行わない
            if (activity == null || activity.isFinishing) {
                return
            }

            // フッタが表示されていなければ何もしない
            if (!activity.footerVisible) return

            // 部品を取得
            val footer = activity.findViewById<ImageView>(R.id.footer)
            val view = activity.findViewById<ResizeHandleWebView>(R.id.common_web_view)
            // The WebView must exist here; the !! throws otherwise.
            val newHeight = view!!.height

            // The first call only records the baseline heights and never changes the footer.
            if (firstLayout) {
                firstLayout = false
                // 初回呼び出し時は高さを待避する
                lastHeight = newHeight
                // The footer is dereferenced on the first call even though later calls check it
                // for null.
                viewHeight = footer!!.height
            } else {
                if (footer == null) {
                    // フッタが無い場合は何もしない
                } else {
                    // 2回目以降の呼び出し時はフッタの表示・非表示をおこなう

                    // フッタの高さが未取得の場合は再取得する
                    if (viewHeight <= 0) {
                        // A footer that had not been laid out on the first call reports height 0,
                        // so the value is taken again later.
                        viewHeight = footer.height
                    }

                    // Shows the footer when the view grew by exactly the footer height while the
                    // footer is not visible; e.g. baseline 1000, footer 120, new height 1120 with
                    // the footer hidden gives descent.
                    val descent =
                        lastHeight == newHeight - viewHeight && footer.visibility != View.VISIBLE
                    // Hides the footer whenever the height differs from the baseline while it is
                    // visible; e.g. a shrink from 1000 to 600 gives addition.
                    val addition = lastHeight != newHeight && footer.visibility == View.VISIBLE

                    // フッタの表示・非表示が変化したか
                    if (descent || addition) {
                        // フッタの表示・非表示を変更するためのメッセージを送信
                        val message = Message.obtain()
                        // The target carries the footer and the visibility to apply: VISIBLE for
                        // descent, GONE for addition.
                        val target = ResizeHandleWebView.ResizeTarget()
                        target.size = if (descent) View.VISIBLE else View.GONE
                        target.view = footer
                        message.obj = target
                        // Sent to the shared handler object, which applies the change when the
                        // message is handled.
                        ResizeHandler.sendMessage(message)
                    }
                }
            }
        }
    }

    /**
     * フッタの表示状態を切り替えるHandler
     */
    object ResizeHandler : Handler() {
        /**
         * Applies the requested visibility to the carried view, then clears obj so the message no
         * longer references the view.
         */
        override fun handleMessage(message: Message) {
            val target = message.obj as ResizeHandleWebView.ResizeTarget
            target.view.visibility = target.size
            // The message is recycled after handling, so dropping the reference keeps it from
            // holding the footer.
            message.obj = null
        }
    }

    /**
     * WebViewClientの生成
     */
    class BrowserWebViewClient(browser: InternalBrowser) : WebViewClient() {
        /**
         * Weak reference; every callback returns early when the activity is gone or finishing.
         */
        val browserRef: Reference<InternalBrowser?> = WeakReference(browser)

        /**
         * Always resends the form without asking, so POST pages reload silently.
         */
        override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message) {
            // フォーム再送信の確認は行わず、再送信する
            resend.sendToTarget()
        }

        /**
         * Runs URL interception when no load is in progress; otherwise starts the loading state
         * and refreshes the footer for the new URL.
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // Activityの参照を取得
            val activity = browserRef.get()
            // 参照が存在しないか，遷移済みの場合は処理を行わない
            if (activity == null || activity.isFinishing) {
                return
            }
            // While pageLoading is true, redirects within the same load skip interception and keep
            // the current overlay.
            if (!activity.pageLoading) {
                // An intercepted URL stops the load, so pageLoading stays false and no overlay is
                // shown by this branch.
                if (handleUrl(view, url)) {
                    view.stopLoading()

                } else {
                    // ページ読み込み中
                    activity.pageLoading = true

                    // Show loading fragment
                    LoadingFilterFragment.show(activity, R.id.webview_loading_container)

                    // Remove reload dialog
                    WebViewReloadFilterFragment.remove(activity, R.id.app_filter_container)
                }
            }
            // Footer visibility is set for every page start, including intercepted ones, as long
            // as the footer is enabled.
            if (activity.footerVisible) {
                // 画面遷移時に次画面の状態を判断してフッター要素再表示
                val footer = activity.findViewById<ImageView>(R.id.footer)
                // The footer becomes INVISIBLE, keeping its space, for the scratch page on either
                // the staging or the production host; all other URLs show it.
                if (url.matches("https://(stg\\.)?mall\\.prepaid-service\\.example/roulette/scratch/kuji".toRegex())) {
                    footer.visibility = View.INVISIBLE
                } else {
                    footer.visibility = View.VISIBLE
                }
            }
        }

        /**
         * Ends every load: after an error it offers a reload, otherwise it classifies the page,
         * records its URL and syncs cookies; pageLoading is cleared in both cases.
         */
        override fun onPageFinished(view: WebView, url: String) {
            val activity = browserRef.get()

            // 参照が存在しないか，遷移済みの場合は処理を行わない
            if (activity == null || activity.isFinishing) {
                return
            }

            // stateHolder is the same object as activity.params; writes here show up in
            // onSaveInstanceState.
            var stateHolder = activity.params
            super.onPageFinished(view, url)
            // WebViewエラーが発生していた場合の処理
            if (activity.loadError) {
                // エラーフラグの初期化
                activity.loadError = false
                // After an error the failing URL is recorded only when no URL was recorded yet, so
                // an earlier page stays the restore target.
                if (stateHolder!!.message == null) {
                    stateHolder.message = url
                }
                // インジケータ枠の切断
                LoadingFilterFragment.hide(activity, R.id.webview_loading_container)
                // The retry listener gets the failing URL and the connection label, which it needs
                // before it will reload.
                val listener = ReloadOnRetryListener()
                // Taken from the connection record and passed to the listener as its authToken.
                val message = activity.params!!.connection.baseRecord.label
                listener.apply {
                    pageUrl = url
                    authToken = message
                }
                // Web画面再読み込みのダイアログを表示
                WebViewReloadFilterFragment.show(activity, R.id.app_filter_container, listener)
            } else {
                // サービス内URLか否かを判定
                when (WebViewHelper.shouldOverrideUrl(activity, url)) {
                    true -> {
                        // History is cleared when the previously recorded URL was internal, so
                        // back does not return past that page.
                        if (WebViewHelper.isInternalUrl(activity, activity.params!!.message)) {
                            view.clearHistory()
                        }
                        // Read before message is overwritten below, so host is the previous page's
                        // URL.
                        val host = activity.params!!.message
                        // An external page counts as a service page if it is the cancel-button URL
                        // (unless the previous page is a whitelisted charge-menu or bank-removal
                        // page), or if it matches one of the four allowed login or conversion
                        // patterns; every other external page does not.
                        if (!WebViewHelper.isInternalUrl(activity, url)) {
                            // サービス外URL
                            val context = activity.applicationContext
                            // Example: an external URL that is not the cancel URL and matches none
                            // of the four patterns makes all three groups true, so hasServicePage
                            // becomes false and back shows the toast.
                            if ((AppUtils.isEmpty(url) || !url.equals(context.getString(R.string.url_internal_browser_cancel_button))
                                    || WebViewHelper.isWhitelistedUrl(host) && host!!.indexOf("ChargeMenu.do") > -1
                                    || WebViewHelper.isWhitelistedUrl(host) && host!!.indexOf("IndividualBankRemoveSelect.do") > -1)
                                && (AppUtils.isEmpty(url)
                                    || !url.matches("https://grp02\\.id\\.marketplace\\.example.*".toRegex())
                                    && !url.matches("https://[^/?#]*login\\.account\\.marketplace-global\\.example/.*".toRegex()))
                                && (AppUtils.isEmpty(url)
                                    || !url.matches("https://cash\\.marketplace\\.example.*".toRegex())
                                    && !url.matches("https://point\\.marketplace\\.example/Convert/ConvertTop/.*".toRegex()))) {
                                // Back on such a page shows a toast instead of navigating.
                                activity.hasServicePage = false
                            } else {
                                // キャンセルボタンのURL、又は遷移を許可する外部URL
                                activity.hasServicePage = true
                            }
                        } else {
                            // サービス内URL
                            activity.hasServicePage = true
                        }

                        // Url格納
                        stateHolder!!.message = url
                        // CookieSyncManager.getInstance requires the createInstance call in
                        // onCreate to have run first.
                        val syncManager = CookieSyncManager.getInstance()
                        // Cookieを同期
                        syncManager.sync()
                    }
                    else -> {}
                }
            }
            // Cleared on every path past the early return, including after an error.
            activity.pageLoading = false
        }

        /**
         * This older callback only raises loadError; onPageFinished for the same load shows the
         * reload dialog.
         */
        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            // A missing or finishing activity leaves the flag untouched.
            val activity = browserRef.get()

            // 参照が存在しないか，遷移済みの場合は処理を行わない
            if (activity == null || activity.isFinishing) {
                return
            }
            // エラーフラグの有効化
            activity.loadError = true
        }

        /**
         * Overrides the string-URL overload, deprecated in the platform, hence the suppression.
         */
        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView, urlSeq: String): Boolean {
            // Returning true cancels navigation, so once the activity is gone or finishing no
            // further page loads.
            val activity = browserRef.get()

            // 参照が存在しないか，遷移済みの場合は処理を行わない
            if (activity == null || activity.isFinishing) {
                return true
            }
            // Intercepted URLs are handled natively and never loaded by the WebView.
            if (handleUrl(view, urlSeq)) {
                return true
            } else {
                // Show loading fragment
                LoadingFilterFragment.show(activity, R.id.webview_loading_container)
                // Remove reload dialog
                WebViewReloadFilterFragment.remove(activity, R.id.app_filter_container)

                // false lets the WebView load the URL itself with the overlay shown and any reload
                // dialog removed.
                return false
            }
        }

        /**
         * Returns true when the URL was handled natively (rewritten, plugin launched, native
         * screen started or opened outside) and false when the WebView should load it; a missing
         * activity also yields false.
         */
        fun handleUrl(view: WebView, urlSeq: String): Boolean {
            // Activityの参照を取得
            val activity = browserRef.get()

            // 参照が存在しないか，遷移済みの場合は処理を行わない
            if (activity == null || activity.isFinishing) {
                return false
            }

            // url
            var url = urlSeq

            // https に置き換えて読み込み直すURLのパターン
            val pattern = Pattern.compile(activity.getString(R.string.cmn_intent_filter_url))
            // The pattern comes from a string resource; a full match is reloaded as "https"
            // followed by the pattern's first captured group.
            val matcher = pattern.matcher(url)

            // intentURL
            if (!url.startsWith("intent:#Intent;package=com.felicanetworks.mfw.a.boot;")) {
                // Only URLs that are not plugin intents are tested against the rewrite pattern.
                if (matcher.matches()) {
                    // "$1" inserts capture group 1, so the new URL is https plus that group; the
                    // original URL is not loaded.
                    view.loadUrl(matcher.replaceAll("https" + "$" + "1"))
                    return true
                }
            } else {

                // The overlay is shown before the plugin check and stays up until onActivityResult
                // or an error path hides it.
                LoadingFilterFragment.show(activity, R.id.webview_loading_container)

                // While a launch is pending, a repeated plugin intent URL is swallowed and true is
                // returned without a second launch.
                if (!activity.pluginLaunched) {
                    // FeliCaプラグインの有無を確認（Android 10以降はbootパッケージも確認）
                    if ((EnvironmentUtil.isSdkAtLeast(Build.VERSION_CODES.Q) && UrlLauncher.hasWebPluginActivity(activity, "com.felicanetworks.mfw.a.boot")) ||
                            UrlLauncher.hasWebPluginActivity(activity, "com.felicanetworks.mfw.a.main")
                    ) {

                        // Set before starting the activity so a second intent URL during launch is
                        // ignored.
                        activity.pluginLaunched = true

                        // FeliCaプラグインを起動
                        try {
                            // intent:からIntentを生成
                            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)

                            // 16進文字列のパラメータをURIに復元
                            val rawPath = intent.extras!!.get("com.felicanetworks.mfw.a.param") as String
                            // The parameter is a hex string with two digits per byte; e.g. a
                            // length of 6 gives 3 bytes from digit pairs 0–1, 2–3 and 4–5, and an
                            // odd length drops the last digit.
                            val bytes = ByteArray(rawPath.length / 2)

                            var index = 0
                            // Each pair is parsed in base 16; a non-hex digit throws and falls
                            // into the catch below.
                            while (index < bytes.size) {
                                bytes[index] = Integer.parseInt(rawPath.substring(index * 2, (index + 1) * 2), 16).toByte()
                                index++
                            }
                            // The bytes are turned into a String with the platform default charset
                            // and then parsed as a URI.
                            val rKind = String(bytes)

                            // The decoded URI becomes the data of the explicit intent sent to the
                            // plugin.
                            val uri = Uri.parse(rKind)

                            // FeliCaプラグインを起動
                            val newIntent = Intent()
                            newIntent.data = uri
                            // FeliCaプラグインのクラスを指定

                            val packageName =
                                if ((EnvironmentUtil.isSdkAtLeast(Build.VERSION_CODES.Q) && UrlLauncher.hasWebPluginActivity(activity, "com.felicanetworks.mfw.a.boot")))
                                    "com.felicanetworks.mfw.a.boot" else "com.felicanetworks.mfw.a.main"
                            // The class is the plugin package name plus ".WebPluginActivity",
                            // using the same package choice as the presence check.
                            val className = packageName + ".WebPluginActivity"
                            newIntent.setClassName(packageName, className)

                            // Request code 2000 is the value onActivityResult checks for.
                            activity.startActivityForResult(newIntent, 2000)

                        } catch (ex: Exception) {
                            // intent解析時に予期せぬエラーが発生
                            val message = activity.getString(R.string.cmn_common_deviceerror)

                            // Any parse or launch failure shows a device error dialog that, with
                            // the defaults, closes the browser.
                            val params = DialogParams()
                            activity.applyDialogDefaults(params)
                            params.message = message
                            StandardAlertDialogFragment.showDialog(activity, params)

                            // Cleared so a later plugin URL can try again.
                            activity.pluginLaunched = false
                            LoadingFilterFragment.hide(activity, R.id.webview_loading_container)
                        }
                    } else {
                        // MarketLinkListener
                        val listener = KMarketLinkHolder()

                        // Without an installed plugin, the dialog's button leads to the store page
                        // through KMarketLinkHolder.
                        val params = DialogParams()
                        activity.applyDialogDefaults(params)
                        params.message = activity.getString(R.string.cmn_common_installplugin)
                        params.buttonText = activity.getString(R.string.foundation_market_button)
                        params.listener = listener
                        params.cancelable = false
                        StandardAlertDialogFragment.showDialog(activity, params)

                        // インジケータ枠の切断
                        LoadingFilterFragment.hide(activity, R.id.webview_loading_container)
                        // Returning true keeps the WebView from loading the intent URL itself.
                        return true
                    }
                }
                // Reached when a launch is already pending or after starting the plugin; either
                // way the WebView must not load the URL.
                return true
            }
            // The charge-menu URL opens the top screen with the CHARGE action and the connection
            // label instead of loading the page.
            if (url.matches("https?://be.*\\.prepaid-service\\.example/web/ChargeMenu\\.do.*".toRegex())) {
                // トップ画面に遷移(チャージ選択へ)

                // ローディング処理の切断
                LoadingFilterFragment.hide(activity, R.id.webview_loading_container)
                // トップ画面遷移情報を生成
                val transition = TopPageParams.TopPageTransition()
                // The action tells the top screen to go on to charge selection.
                transition.action = TopPageParams.TopPageTransition.TransactionAction.CHARGE

                // The label lets the top screen continue for the same connection record.
                transition.label = activity.params!!.connection.baseRecord.label
                TopPage.startTopPage(activity, transition, false)
                // 自身を終了
                activity.finish()
                // The menu-top URL below also leaves for the top screen, through returnToTop.
                return true
            } else if (url.matches("https?://be.*\\.prepaid-service\\.example/web/MenuTop\\.do.*".toRegex())) {
                // トップ画面に遷移(メニュートップへ)
                activity.returnToTop()
                return true
                // ギフト遷移
            } else if (url.matches("https://mall\\.prepaid-service\\.example/roulette/gotogift.*\\.html".toRegex())) {
                // ギフト画面へ
                // トップ画面遷移情報を生成
                val transition = TopPageParams.TopPageTransition()
                // The gift URL opens the top screen with the GIFT action; no label is passed.
                transition.action = TopPageParams.TopPageTransition.TransactionAction.GIFT
                // トップ画面に遷移
                TopPage.startTopPage(activity, transition, false)
                activity.finish()
                return true
            }
            // サービス内・外のURLを検査する
            if (!WebViewHelper.shouldOverrideUrl(activity, url)) {
                // URLs that shouldOverrideUrl rejects are handed to UrlLauncher with a dialog and
                // are not loaded in this WebView.
                UrlLauncher.openUrlWithDialog(activity, url, null)
                return true
            }
            // Everything else stays in the WebView.
            return false
        }
    }

    /**
     * WebChromeClientの生成
     */
    class BrowserChromeClient(browser: InternalBrowser) : WebChromeClient() {
        /**
         * Progress percentage at which onProgressChanged runs the bridge script: 70 from API 14,
         * 100 below.
         */
        val progressThreshold: Int = if (EnvironmentUtil.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) 70 else 100
        /**
         * Weak reference; callbacks return early when the activity is gone or finishing.
         */
        val browserRef: Reference<InternalBrowser?> = WeakReference(browser)

        /**
         * Specific alert messages act as commands from the page; each one confirms the alert so
         * the script continues and returns true so no dialog appears.
         */
        override fun onJsAlert(webView: WebView, url: String, message: String, jsResult: JsResult): Boolean {
            // Activityの参照を取得
            val activity = browserRef.get()
            // 参照が存在しないか，遷移済みの場合は処理を行わない
            if (activity == null || activity.isFinishing) {
                return true
            }
            when {
                "BankACRktBankAuth" == message -> {
                    // The overlay stays up while the charge methods are fetched;
                    // ChargeMethodCallback decides what follows.
                    LoadingFilterFragment.show(activity, R.id.webview_loading_container)

                    val issuedParameter = activity.params!!.connection.baseRecord
                    val handler = ChargeMethodCallback(activity, issuedParameter)
                    val requestState = ChargeMethodFlow.ChargeRequestState(activity, issuedParameter, handler)

                    // Fetches the available charge methods; the result arrives in
                    // ChargeMethodCallback.
                    ChargeMethodFlow.fetchChargeMethods(requestState)

                    // Confirming releases the waiting JavaScript alert call at once, before the
                    // fetch completes.
                    jsResult.confirm()

                    return true
                }
                "BankISTRktBankAuth" == message -> {
                    // Copies the connection's record and charge fields into a new charge state,
                    // fixed to bank charge, and opens BalanceMigrationComplete with it.
                    val state = ChargeStateHolder.ChargeState()
                    val holder = activity.params
                    if (holder != null) {
                        val connection = holder.connection
                        if (connection != null) {
                            state.label = connection.baseRecord.label
                            state.name = connection.baseRecord.name
                            state.paymentMethod = ChargeSetting.BANK_CHARGE
                            state.chargeSetting = connection.chargeSetting
                            state.confirmed = connection.confirmed
                            state.requestInfo = connection.requestInfo
                            state.cardToken = connection.errorCode
                            state.ekycStatus = connection.ekycStatus
                            // Starts only when both params and connection are present; otherwise
                            // the alert is confirmed with no screen change.
                            BalanceMigrationComplete.start(activity, state)
                        }
                    }
                    jsResult.confirm()

                    return true
                }
                "BankISTRktBankAuthFailure" == message || "BankISTRktBankAuthCancel" == message -> {
                    // Failure and cancel both just close the browser.
                    activity.finish()
                    jsResult.confirm()
                    return true
                }
                else -> return super.onJsAlert(webView, url, message, jsResult)
            }
        }

        /**
         * Runs the bridge script on external pages once progress reaches the threshold; internal
         * pages and a null URL skip it.
         */
        override fun onProgressChanged(view: WebView, progress: Int) {
            val activity = browserRef.get()
            if (activity == null || activity.isFinishing) {
                return
            }
            val url = view.url

            val webView = activity.findViewById<ResizeHandleWebView>(R.id.common_web_view)

            if (url == null) {
                return
            }

            // For example, at threshold 70 an external page runs the script at progress 70 and
            // again at every later progress event.
            if (!WebViewHelper.isInternalUrl(activity, url) && progress >= progressThreshold) {
                // Uses the looked-up common WebView rather than the view passed in.
                JsBridgeScript.PROMPT_HTML_CHANGE_PROGRESS.execJavaScript(webView)
            }
        }

        /**
         * Handles the CHG_PRGRESS message by hiding the loading overlay, except when the page HTML
         * passed as defaultValue contains a meta refresh tag; other messages go to the default
         * handling.
         */
        override fun onJsPrompt(
            view: WebView?,
            url: String?,
            message: String?,
            defaultValue: String?,
            result: JsPromptResult
        ): Boolean {
            // Activityの参照を取得
            val activity = browserRef.get()
            // 参照が存在しないか，遷移済みの場合は処理を行わない
            if (activity == null || activity.isFinishing) {
                return true
            }

            // JsMethodInfo.getEnum maps the prompt message to a command; anything it does not map
            // to CHG_PRGRESS falls to the superclass.
            when (JsMethodInfo.getEnum(message)) {
                JsMethodInfo.CHG_PRGRESS -> {
                    when {
                        // The HTML is lowercased and matched across lines; e.g. a page containing
                        // a meta tag with http-equiv="refresh" keeps the overlay, while empty HTML
                        // or a page without it hides the overlay.
                        AppUtils.isEmpty(defaultValue) || !Pattern
                                .compile(
                                        ".*<meta[^\\<\\>]*http-equiv[ ]*=[ ]*[\\'\\\"]?refresh[\\'\\\"]?[^\\<\\>]*>.*",
                                        Pattern.DOTALL
                                )
                                .matcher(defaultValue!!.lowercase(Locale.getDefault())).matches() ->
                            LoadingFilterFragment.hide(activity, R.id.webview_loading_container)
                    }
                    // The prompt is cancelled, so the script receives no value.
                    result.cancel()
                }
                else -> return super.onJsPrompt(view, url, message, defaultValue, result)
            }
            // true marks the prompt as handled so no native prompt dialog appears.
            return true
        }

        /**
         * コンソールメッセージを受信した際に呼ばれるメソッド
         *
         * @param message      error message
         * @param lineNumber   the line number indicates javascript/css file line number when parsing error occurs
         * @param sourceID     the javascript/css path indicates where are the error occur
         */
        override fun onConsoleMessage(message: String, lineNumber: Int, sourceID: String) {
            // 何もしない
        }
    }

    /**
     * Receives the charge-method lookup result started from the bank-auth alert and routes it to
     * an auth operation, credit card setup or method selection.
     */
    class ChargeMethodCallback(
        browser: InternalBrowser,
        val issuedParameter: BaseRecord?
    ) : ChargeMethodFlow.ChargeMethodHandler {

        /**
         * Weak reference; the credit-card and default handlers dereference it with !! and throw
         * once the activity is gone.
         */
        val browserRef: Reference<InternalBrowser?> = WeakReference(browser)

        /**
         * Chooses the auth operation from the returned charge method type; anything other than
         * credit card or bank, including null, is reported as an unexpected context.
         */
        override fun continueCharge(activity: FragmentActivity, res: ChargeGetChargeMethodResultBean) {
            when (activity) {
                is InternalBrowser -> {
                    val authViewModel = activity.viewModel
                    val currentIssuedParameter = activity.params!!.connection.baseRecord
                    val numericVal = res.chargeMethodType
                    // Maps the type to a small code: null gives -1, credit card 1, bank 2, any
                    // other value 0; only 1 and 2 start an operation.
                    val uCtxt = when (numericVal) {
                        null -> -1
                        ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE -> 1
                        ChargeSetting.BANK_CHARGE -> 2
                        else -> 0
                    }
                    // The operation context is stored in this holder before startOperation, which
                    // runs with that context.
                    val selfRef = authViewModel.operationContext
                    when (uCtxt) {
                        1 -> {
                            val bdy = AuthOperationViewModel.Operations.CreditCardOperation.OperationContext(
                                currentIssuedParameter, res, "", "", false)

                            // The context carries the current record and the response, with empty
                            // strings and false for its remaining arguments.
                            selfRef.value = bdy
                            // Credit-card login runs with the flag true; the bank branch passes
                            // false.
                            authViewModel.startOperation(
                                activity,
                                AuthOperationViewModel.OperationType.RAKUTEN_CREDIT_CARD_AUTO_CHARGE_SETTING_LOGIN,
                                true)
                        }
                        // Bank context: same record and response, with three empty strings and
                        // false.
                        2 -> {
                            val bdy = AuthOperationViewModel.Operations.BankOperation.OperationContext(
                                currentIssuedParameter, res, "", "", "", false)

                            selfRef.value = bdy
                            authViewModel.startOperation(
                                activity,
                                AuthOperationViewModel.OperationType.BANK_AUTO_CHARGE_SETTING_LOGIN, false)
                        }
                        else -> {
                            // The stack trace string is built and dropped; only the report is
                            // sent.
                            val throwable = ContextError.UnexpectedContextError(activity)
                            throwable.stackTraceToString()
                            ErrorReporter.getInstance().report(throwable)
                        }
                    }
                }
                else -> {
                    // Reached when the callback runs with a host other than InternalBrowser.
                    val throwable = ContextError.UnexpectedContextError(activity)
                    throwable.stackTraceToString()
                    ErrorReporter.getInstance().report(throwable)
                }
            }
        }

        /**
         * Requires both the activity and its params to be present, and issuedParameter non-null;
         * any of them missing throws NullPointerException.
         */
        override fun handleCreditCardIssue(response: ChargeGetChargeMethodResultBean) {
            val ref = browserRef
            // 画面のパラメータが存在することを前提とする
            ref.get()!!.params!!
            // Hands the record and response to the credit card setup flow.
            AutoChargeFlow.launchCreditCardSetup(ref.get()!!, issuedParameter!!, response)
        }

        override fun handleDefaultChargeMethod(response: ChargeGetChargeMethodResultBean) {
            // Requires the activity and issuedParameter to be present; opens charge method
            // selection.
            ChargeMethodFlow.startChargeMethodSelect(browserRef.get()!!, issuedParameter!!, response)
        }
    }

    /**
     * Holds the trace targets for onCreate and onBackPressed and the two starters that pass launch
     * data through the intent extras onCreate reads.
     */
    companion object {
        @JvmField
        val CLICK_JOIN_POINT_TAG: Invocation.InvocationTarget

        @JvmField
        val BACK_JOIN_POINT_TAG: Invocation.InvocationTarget

        /**
         * Both targets are built once when the companion is initialized.
         */
        init {
            val factory = SignatureFactory(InternalBrowser::class.java, "InternalBrowser.java")
            // Used by the CreateTracer call at the start of onCreate.
            CLICK_JOIN_POINT_TAG = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.common.activity.InternalBrowser", "android.os.Bundle", "savedInstanceState", "void"))
            BACK_JOIN_POINT_TAG = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.common.activity.InternalBrowser", "", "", "void"))
        }

        /** starter */
        @JvmStatic
        fun launch(activity: Activity, holder: StateHolder.ConnectionState) {
            // IntentにWebView表示用情報を格納
            val intent = Intent(activity, InternalBrowser::class.java)
            // Stored under the key onCreate reads the ConnectionState from; the record's count is
            // used as the request code.
            intent.putExtra("TRANSITION_PARAMETER", holder)

            // InternalBrowserの表示
            activity.startActivityForResult(intent, holder.baseRecord.count)
        }

        /**
         * ポスト対応
         * @param activity アクティビティ
         * @param params 表示用情報
         * @param messageHolder POSTデータ
         */
        @JvmStatic
        fun launchForPost(activity: Activity, params: StateHolder.ConnectionState, messageHolder: StateHolder.MessageHolder) {
            // IntentにWebView表示用情報を格納
            val transition = Intent(activity, InternalBrowser::class.java)
            // Same connection key as launch; the extra POST holder makes onCreate post its body
            // instead of doing a GET.
            transition.putExtra("TRANSITION_PARAMETER", params)
            // onCreate reads this under the POST key and posts its body when it is non-empty.
            transition.putExtra("TRANSITION_PARAMETER_FOR_POST", messageHolder)

            // InternalBrowserの表示
            activity.startActivityForResult(transition, params.baseRecord.count)
        }
    }
}
