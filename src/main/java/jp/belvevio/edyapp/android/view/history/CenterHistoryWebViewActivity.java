package jp.belvevio.edyapp.android.view.history;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.charge.WebViewHelper;
import app.util2.ToastHelper;

import base.ActionBarController;
import base.BaseActivity;

import common.TraceAspect;
import common.WebUtil;

import historyerror.HistoryErrorFragment;

import historymodel.HistoryConditions;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.util.EnvironmentUtil;
import jp.belvevio.edyapp.android.view.top.TopPage;

import overlay.ErrorOverlay;
import overlay.FilterOverlay;
import app.filter.fragment.LoadingFilterFragment;

import toppage.TopPageParams;

import tracking.ScreenTracker;

import app.charge.AppVersions;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;

/**
 * The public fields below are state shared between the activity and its inner WebViewClient, which
 * reads and writes them directly instead of going through accessors.
 */
public class CenterHistoryWebViewActivity extends BaseActivity {

    /**
     * アクティビティに保存するキー
     */
    private final static String SAVED_KEY_HISTORY_CONDITIONS    = "historyCon";

    /**
     * 戻る
     */
    private final static int    BUTTON_ID_BACK = android.R.id.home;

    /**
     * ログアウト
     */
    private final static int    BUTTON_ID_LOGOUT = Menu.FIRST + 1;

    /**
     * メニュー
     */
    private final static int    BUTTON_ID_MENU = Menu.FIRST + 2;

    /**
     * Built once in the static block; each onCreate call combines it with the current instance and
     * bundle to make the join point passed to TraceAspect.
     */
    public static Invocation.InvocationTarget onCreateJoinPoint;

    /**
     * Combined with the current instance on every onBackPressed call to make the join point passed
     * to ScreenTracker.
     */
    public static Invocation.InvocationTarget onBackPressedJoinPoint;

    static {
        // The method signatures are built once when the class loads, so each lifecycle call only
        // has to add the instance and its arguments.
        SignatureFactory factory = new SignatureFactory(CenterHistoryWebViewActivity.class, "CenterHistoryWebViewActivity.java");
        onCreateJoinPoint = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.history.CenterHistoryWebViewActivity",
                "android.os.Bundle", "savedInstanceState", "void"), 97);
        onBackPressedJoinPoint = factory.makeStaticPart(factory.makeMethodSignature("1", "onBackPressed", "jp.belvevio.edyapp.android.view.history.CenterHistoryWebViewActivity", "", "",
                "void"), 234);
    }

    /**
     * ツールバーコントローラ
     */
    public ActionBarController toolbarController = null;

    /**
     * ログアウトメニュー項目
     */
    public MenuItem logoutMenuItem = null;

    /**
     * メニューメニュー項目
     */
    public MenuItem menuMenuItem = null;

    /**
     * WebView
     */
    public WebView webView = null;

    /**
     * WebViewで戻れる状態か
     */
    public boolean webViewCanGoBack = false;

    /**
     * ページロード中かどうか
     */
    public boolean pageLoading = false;

    /**
     * ページ読み込みエラー発生
     */
    public boolean loadError = false;

    /** 履歴照会に必要な条件を抱えるオブジェクト */
    public HistoryConditions historyConditions = null;

    /** 履歴照会TOP画面のロードされるURL ここを元に再読み込みもする */
    public String currentUrl = null;

    /** onBackPressed時に呼び出されるJavaScriptの文字列(サーバ依存) */
    public String backScript = null;

    /** onLogout時に呼び出されるJavaScriptの文字列(サーバ依存) */
    public String logoutScript = null;

    /** onMenu時に呼び出されるJavaScriptの文字列(サーバ依存) */
    public String menuScript = null;

    /**
     * WebView内で戻る処理
     */
    public final void goBackInWebView() {
        // ロード中は反応しない
        if (this.pageLoading) {
            // A back request that arrives while loading is dropped, not queued. pageLoading is set
            // in onPageStarted and cleared only at the end of onPageFinished.
            return;
        }

        // 戻るが可能な状態かを調べる
        if (!this.webViewCanGoBack) {
            // While webViewCanGoBack is false, only a toast is shown. resetNavigationState sets
            // the flag back to false at every navigation start and after a load error.
            ToastHelper.showToast(getApplicationContext(),
                           getString(R.string.toast_str_cannot_back_webview));
            return;
        }

        // The javascript: scheme makes the WebView run backScript inside the current page instead
        // of navigating. If backScript is still null, StringBuilder appends the text "null", so
        // the URL becomes "javascript:null".
        StringBuilder url = new StringBuilder().append("javascript:").append(backScript);
        this.webView.loadUrl(url.toString());
    }

    /**
     * ツールバーの表示を通常通りにする
     */
    public final void resetNavigationState() {
        // Called at each load start and after a load error, so the toolbar back arrow is hidden
        // and disabled until something sets it again.
        this.webViewCanGoBack = false;
        this.toolbarController.setBackVisible(false);
        this.toolbarController.setBackEnabled(false);
    }

    /**
     * 戻るが押された時に呼ばれる
     */
    @Override
    public final void onBackPressed() {
        // Tracking runs before the back handling. super.onBackPressed is never called, so the
        // system back key never closes this activity by default; it only goes through
        // goBackInWebView.
        Invocation joinPoint = SignatureFactory.makeJoinPoint(onBackPressedJoinPoint, this, this);
        ScreenTracker.getInstance().getClass();
        ScreenTracker.trackBackPressed(joinPoint);
        goBackInWebView();
    }

    /**
     * Activityが生成された直後に呼ばれる
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Tracing runs before super.onCreate, with savedInstanceState passed as the traced
        // argument.
        TraceAspect.traceOnCreate(SignatureFactory.makeJoinPointWithArg(
                onCreateJoinPoint, this, this, savedInstanceState));

        super.onCreate(savedInstanceState);

        // The controller must be set before any navigation starts, because resetNavigationState
        // calls it with no null check.
        this.toolbarController = getActionBarController();

        // インテントから情報を取得する
        Intent intent = getIntent();

        // 画面レイアウトをセットする
        setContentView(R.layout.center_history_webview);

        // WebViewを取得する
        this.webView = (WebView) findViewById(R.id.chwv_wv);

        // WebViewにイベントをセットする
        this.webView.setWebViewClient(new CenterHistoryWebViewClient());
        // Both clients are attached before any load, so the first loadUrl already goes through
        // onPageStarted and onPageFinished below.
        this.webView.setWebChromeClient(new CenterHistoryWebChromeClient(this));

        // 各種設定を行う
        WebSettings webSettings = this.webView.getSettings();
        // キャッシュを使用しない
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ViewHelpers.configureWebView(webView);
        // ページ全体を画面幅に合わせて表示する
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // setInitialScale takes a percentage, so 1 asks for the smallest scale. Together with
        // overview mode and a wide viewport, the page opens fitted to the screen width.
        webView.setInitialScale(1);

        // User-Agent文字列にアプリ識別文字列とアプリバージョンを付加する
        String userAgentSuffix = this.getString(R.string.center_history_ua);
        // The result has the form "<default UA> <suffix>/<versionName>". For example, a suffix S
        // and version name 1.2 give "... S/1.2".
        String currentUserAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString
        (currentUserAgent + " " + userAgentSuffix + "/"
                + AppVersions.getAppVersionName(getApplicationContext()));

        // url is assigned only inside the try block below. Every failing path returns before
        // loadUrl, which leaves the WebView blank.
        String url = null;

        // 起動URLを取得する
        try {
            // インスタンスから復帰の場合
            if (savedInstanceState != null) {
                // 履歴照会条件を復帰する
                this.historyConditions = (HistoryConditions)
                    savedInstanceState.getSerializable(
                        SAVED_KEY_HISTORY_CONDITIONS);

                // The empty Exception is only used to jump to the catch block, which ends onCreate
                // without loading anything.
                if (historyConditions == null) {
                    throw new Exception();
                }

                // Edy番号が無い場合はインテントから取得する
                if (historyConditions.edyNo == null) {
                    // If the restored conditions have no edyNo, it is taken from the intent
                    // instead; the value may still be null here.
                    String edyNo = intent.getStringExtra("edyNo");
                    historyConditions.edyNo = edyNo;
                }
                // On restore, the last URL recorded by onPageFinished takes priority, so the user
                // returns to the page they were on. The startup extra is used only when no page
                // was ever recorded.
                url = historyConditions.url;
                if (url == null) {
                    url = intent.getStringExtra("startupUrl");
                }
            }
            // 新規起動の場合
            else {
                // A fresh start needs both extras. A missing edyNo or startupUrl throws, so
                // nothing is loaded, but historyConditions has already been created.
                historyConditions = new HistoryConditions();

                // インテントの内容を取得し、置き換える
                String edyNo = intent.getStringExtra("edyNo");
                if (edyNo == null) {
                    throw new Exception();
                }
                historyConditions.edyNo = edyNo;

                url = intent.getStringExtra("startupUrl");
                if (url == null) {
                    throw new Exception();
                }
            }
        } catch (Exception e) {
            // 異常値の場合は読み込みを行わない
            return;
        }

        // Cookieセット
        CookieSyncManager.createInstance(CenterHistoryWebViewActivity.this);

        // CookieSyncManager.createInstance must run before this first load, because onPageFinished
        // calls getInstance(), which throws if no instance was created.
        webView.loadUrl(url);
    }

    /**
     * オプションメニューをセットする
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Both items start hidden, and every navigation start or load error hides them again.
        // Their ids come after Menu.FIRST, which keeps them apart from android.R.id.home.
        this.logoutMenuItem = menu.add(Menu.NONE, BUTTON_ID_LOGOUT, Menu.NONE,
                    this.getString(R.string.center_history_logout_title));
        this.logoutMenuItem.setIcon(R.drawable.history_ic_logout);
        this.logoutMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        this.logoutMenuItem.setVisible(false);

        this.menuMenuItem = menu.add(Menu.NONE, BUTTON_ID_MENU, Menu.NONE,
                this.getString(R.string.center_history_menu_title));
        this.menuMenuItem.setIcon(R.drawable.history_ic_menu);
        this.menuMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        this.menuMenuItem.setVisible(false);

        return true;
    }

    /**
     * Activityが破棄される直前に呼ばれる(OSの仕様)
     */
    @Override
    public final void onDestroy() {
        // The WebView is detached from its parent before it is stopped and destroyed. Setting it
        // to null at the end makes a repeated call do nothing, and the catch lets cleanup failures
        // pass silently.
        super.onDestroy();
        try {
            if (this.webView != null) {
                ((ViewGroup) webView.getParent()).removeView(this.webView);
                this.webView.stopLoading();
                this.webView.clearCache(true);
                this.webView.clearHistory();
                this.webView.setWebChromeClient(null);
                this.webView.setWebViewClient(null);
                unregisterForContextMenu(webView);
                this.webView.removeAllViews();
                this.webView.destroy();
                this.webView = null;
            }
        } catch (Exception e) {
            //メモリー解放の際に例外が発生してもアプリクラッシュ回避の為に例外をキャッチして処理を続行します。
        }
    }

    /**
     * オプションメニューでアイテムを選択した時に呼ばれる
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Home runs the same guarded back logic as the back key. Logout and menu run their script
        // strings without the loading or can-go-back checks, and any other id goes to the base
        // class.
        switch (item.getItemId()) {
        // 戻る
        case BUTTON_ID_BACK:
            goBackInWebView();
            return true;
        // ログアウト
        case BUTTON_ID_LOGOUT:
            StringBuilder url = new StringBuilder().append("javascript:").append(logoutScript);
            webView.loadUrl(url.toString());
            return true;
        // メニュー
        case BUTTON_ID_MENU:
            StringBuilder menuUrl = new StringBuilder().append("javascript:").append(menuScript);
            webView.loadUrl(menuUrl.toString());
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onResume() {
        webView.getUrl();
        super.onResume();
    }

    /**
     * onStopでOS破棄された際の、インスタンス保存処理
     */
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// historyConditions is saved whole, including the URL last recorded by onPageFinished.
		// onCreate reads it back under the same key to pick the page to reopen.
		super.onSaveInstanceState(outState);

        // 履歴照会の状態を保存
		String currentUrl = historyConditions.url; // null check
		outState.putSerializable(SAVED_KEY_HISTORY_CONDITIONS, historyConditions);
	}

    /**
     * 端末の設定が変更された直後に呼ばれる(OSの仕様)
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Activityが再開される直前、もしくは再構築される直後に呼ばれる(OSの仕様)
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

	/**
	 * WebViewClientを継承
	 */
	public final class CenterHistoryWebViewClient extends WebViewClient {
		
		/**
		 * SSLエラー発生時はロードを中止する
		 */
		@Override
	    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		    // Only cancel is ever called on the handler, so a page with a certificate error is
		    // never shown. Proceeding is not possible from here.
		    handler.cancel();
	    }

        /**
         * URLが遷移する際に呼ばれる 遷移を許可する場合はfalse
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 内部URLの処理を行う
            if (handleInternalUrl(url)) {
                // Returning true means the WebView does not load the URL; handleInternalUrl has
                // already finished this screen, opened the top page or passed the URL to
                // UrlLauncher.
                return true;
            }

            // ロードを開始する際の状態変更を行う
            resetNavigationState();

            // ログアウトメニュー、メニューメニューを隠す
            if (logoutMenuItem != null) {
                // This applies the same loading UI as onPageStarted: menu items hidden, loading
                // filter shown and error overlay hidden. Both paths are needed because URLs loaded
                // through loadUrl or postUrl do not pass through shouldOverrideUrlLoading.
                logoutMenuItem.setVisible(false);
            }
            if (menuMenuItem != null) {
                menuMenuItem.setVisible(false);
            }

            // 読み込み中インジケーターを表示する
            LoadingFilterFragment.show(
                    CenterHistoryWebViewActivity.this,
                    R.id.chwv_fl_loading_filter);

            // エラー表示を非表示にする
            ErrorOverlay.hide(CenterHistoryWebViewActivity.this,
                    R.id.chwv_fl_filter);

            // 遷移を許可する
            return false;
        }

        /**
         * ページの読み込みが開始された直後に呼ばれる
         */
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // ロードを開始する際の状態変更を行う
            if (!pageLoading) {
                // The routing runs again here for loads that skipped shouldOverrideUrlLoading. An
                // internal or external URL stops the load, and pageLoading stays false.
                if (handleInternalUrl(url)) {
                    view.stopLoading();
                } else {
                    // This is the only place pageLoading becomes true. While it is set, later page
                    // starts, such as redirects, skip this whole block.
                    pageLoading = true;
                    resetNavigationState();
                    // ログアウトメニュー、メニューメニューを隠す
                    if (logoutMenuItem != null) {
                        logoutMenuItem.setVisible(false);
                    }
                    if (menuMenuItem != null) {
                        menuMenuItem.setVisible(false);
                    }
                    // 読み込み中インジケーターを表示する
                    LoadingFilterFragment.show(
                            CenterHistoryWebViewActivity.this,
                            R.id.chwv_fl_loading_filter);
                    // エラー表示を非表示にする
                    ErrorOverlay.hide(CenterHistoryWebViewActivity.this,
                            R.id.chwv_fl_filter);
                }
            }

        }

        /**
         * ページの読み込みが終了された直後に呼ばれる
         */
        @Override
        public final void onPageFinished(WebView view, String url) {
            // There are three outcomes: the error branch, the allowed-URL branch, or neither. In
            // the last case only pageLoading is cleared.
            super.onPageFinished(view, url);

            // エラーが発生した場合
            if (loadError) {
                // エラーフラグをリセットする
                loadError = false;

                // 再読み込みの基準URLとして現在のURLを保持する
                currentUrl = url;
                // currentUrl always takes the failed URL, but historyConditions.url takes it only
                // if no page was recorded before. This keeps restore pointed at the last good page
                // when there was one.
                if (historyConditions.url == null) {
                	historyConditions.url = url;
                }

                // 読み込み中インジケーターを非表示にする
                LoadingFilterFragment.hide(
                        CenterHistoryWebViewActivity.this,
                        R.id.chwv_fl_loading_filter);

                // ボタンの状態等を変更する
                resetNavigationState();

                // ログアウトメニュー、メニューメニューを隠す
                if (logoutMenuItem != null) {
                    logoutMenuItem.setVisible(false);
                }
                if (menuMenuItem != null) {
                    menuMenuItem.setVisible(false);
                }

                // エラー表示を表示する
                HistoryErrorFragment errorDialogFragment = new HistoryErrorFragment();
                // The error fragment gets the failed URL and the edyNo from historyConditions,
                // then is shown in the chwv_fl_filter container.
                errorDialogFragment.url = currentUrl;
                errorDialogFragment.edyNo = historyConditions.edyNo;
                ErrorOverlay.show(CenterHistoryWebViewActivity.this,
                        R.id.chwv_fl_filter,
                        errorDialogFragment);
            }
            // レスポンス後のURLが履歴照会の範囲の場合
            else if (WebUtil.isAllowedUrl(CenterHistoryWebViewActivity.this, url)) {
                // If the URL contains the override target, replaceAll swaps it for the override
                // URL; its first argument is read as a regular expression. The page is then posted
                // with a body of the form "<key>=<edyNo>", encoded by getBytes with the platform
                // default charset.
                if (url.contains(CenterHistoryWebViewActivity.this.getString(R.string.center_history_override_target))) {
                	// 対象URLはPOSTで開き直す
                	String postUrl = url.replaceAll(CenterHistoryWebViewActivity.this.getString(R.string.center_history_override_target),
                			CenterHistoryWebViewActivity.this.getString(R.string.center_history_override_url));

                	StringBuilder postData = new StringBuilder();
                	postData.append(CenterHistoryWebViewActivity.this.getString(R.string.center_history_post_data_key));
                	postData.append("=");
                	postData.append(CenterHistoryWebViewActivity.this.historyConditions.edyNo);
                	webView.postUrl(postUrl, postData.toString().getBytes());
                }

                // KitKat以降はAPIページのみズームを有効にする
                boolean isKitKatOrLater = EnvironmentUtil.isSdkAtLeast(Build.VERSION_CODES.KITKAT);
                Context applicationContext = getApplicationContext();
                // From KitKat on, built-in zoom is turned on only for URLs that start with the API
                // pattern and off for all others. On older versions the zoom setting is left as it
                // is.
                if (isKitKatOrLater) {
                    boolean pfccRpeat = url.startsWith(
                            applicationContext.getString(R.string.center_history_url_api_pattern)
                    );
                    WebSettings wvAttr = CenterHistoryWebViewActivity.this.webView.getSettings();
                    if (pfccRpeat) {
                        wvAttr.setBuiltInZoomControls(true);
                    } else {
                        wvAttr.setBuiltInZoomControls(false);
                    }
                }

                // サーバ依存のJavaScript関数を呼び出す
                WebViewHelper.JsBridgeScript.PROMPT_BACK_FUNCTION_NAME.execJavaScript(webView);
                // Each allowed page runs the three bridge scripts in the order back, logout, menu.
                WebViewHelper.JsBridgeScript.PROMPT_LOGOUT_FUNCTION_NAME.execJavaScript(webView);
                WebViewHelper.JsBridgeScript.PROMPT_MENU_FUNCTION_NAME.execJavaScript(webView);

                // 状態を覚える
                historyConditions.url = url;

                // Recording the URL here is what onSaveInstanceState later saves. The cookie sync
                // then writes this page's cookies through the manager created in onCreate.
                CookieSyncManager.getInstance().sync();
            }
            // This runs in every branch, so a finished load always allows the next onPageStarted
            // to take effect again.
            pageLoading = false;

        }

        /**
         * 取得中のページにエラーが発生した際に呼ばれる
         */
        @Override
        public final void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Only the flag is set here. The error UI waits until onPageFinished, which still runs
            // for the failed load and clears the flag.
            loadError = true;
        }

        /**
         * HTTP認証を要求された際に呼ばれる
         */
        @Override
        public final void onReceivedHttpAuthRequest(final WebView view,
                                                final HttpAuthHandler handler,
                                                final String host,
                                                final String realm) {
            // The base WebViewClient cancels the request, so pages that ask for HTTP
            // authentication do not load.
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        /**
         * 内部URL指定があった場合に処理する
         * WebView内で読み込まない場合はtrueを返す
         */
        public final boolean handleInternalUrl(String url) {
            // 内部プロトコルが指定されている場合
            if (url.startsWith("edy://")) {
                if (url.equals(CenterHistoryWebViewActivity.this
                        .getString(R.string.center_history_apptop_url))) {
                    // 前の画面を表示していたオーバーレイを非表示にする
                    FilterOverlay.clear(CenterHistoryWebViewActivity.this,
                            R.id.chwv_fl_filter);

                    Context context = CenterHistoryWebViewActivity.this;
                    // TOP画面を開く
                    TopPageParams.TopPageTransition topPage = new TopPageParams.TopPageTransition();
                    TopPage.open(context,
                            topPage, false);
                    finish();


                } else if (url.equals(CenterHistoryWebViewActivity.this
                        .getString(R.string.center_history_6history_url))) {
                    finish();
                }

                // ロードを中止する
                return true;
            }

            // 履歴照会の範囲のURLはWebView内で読み込む
            if (WebUtil.isAllowedUrl(CenterHistoryWebViewActivity.this, url)) {
                // Only URLs that WebUtil accepts are loaded in the WebView; this check is the same
                // one onPageFinished uses.
                return false;
            }

            // それ以外のURLは外部で開く
            UrlLauncher.openUrlWithDialog(CenterHistoryWebViewActivity.this, url, null);
            return true;
        }
    }
}
