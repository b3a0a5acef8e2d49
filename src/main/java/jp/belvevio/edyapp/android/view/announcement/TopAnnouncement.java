/*
 * Shows two web-loaded lists in one screen, each in its own WebView, with two tab labels that
 * choose which one is visible. onCreate builds the model from the intent or restores the saved
 * one, gives both WebViews the same kind of client, loads both pages at once and posts the first
 * tab choice from the parameter's page type. The client shows a loading overlay while a page loads
 * and turns a load error into a reload dialog whose callback reloads both pages. Any link outside
 * the allowed portal paths goes to an external opener. Tab clicks drop quick repeats through a
 * static last-click time shared with other screens.
 */
package jp.belvevio.edyapp.android.view.announcement;

import app.charge.AppUtils;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import app.charge.WebViewHelper;

import app.dialog2.SerializableDialogViewListener;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import trace.CreateTracer;

import app.filter.fragment.LoadingFilterFragment;
import app.filter.fragment.WebViewReloadFilterFragment;

import base.BaseActivity;

import analytics.AnalyticsTracker;

import jp.belvevio.edyapp.R;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.autocharge3.SdkInitializer;

import app.aspect.DoubleTapAspect;

import app.crash.ErrorReporter;

import announcement.AnnouncementModel;

import tab.InfoPageRunnable;
import tab.AnnouncementPageRunnable;

/**
 *　お知らせ・インフォメーション一覧表示画面です。
 */
public class TopAnnouncement extends BaseActivity {

    /** onCreateの結合点情報 */
    public static final Invocation.InvocationTarget ON_CREATE_STATIC_PART;
    /** onBackPressedの結合点情報 */
    public static final Invocation.InvocationTarget ON_BACK_PRESSED_STATIC_PART;

    /** 表示用モデル */
    public AnnouncementModel model;
    /** お知らせ一覧表示WebView */
    public WebView announcementWebView;
    /** インフォメーション一覧表示WebView */
    public WebView infoWebView;
    /** インフォメーションタブ */
    public TextView infoTab;
    /** お知らせタブ */
    public TextView announcementTab;
    /** インフォメーション ページ ヘッダー下アンダーバー */
    public LinearLayout infoTabBar;
    /** お知らせ　ページ ヘッダー下アンダーバー */
    public LinearLayout announcementTabBar;
    /** 画面遷移時に受け取るパラメータ */
    public AnnouncementModel.Parameter parameter;

    static {
        // The factory and the two signatures are built once, when the class loads, and are reused
        // for every join point passed to the trace and analytics hooks in onCreate and
        // onBackPressed.
        SignatureFactory factory = new SignatureFactory(TopAnnouncement.class, "TopAnnouncement.java");
        ON_CREATE_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.announcement.TopAnnouncement", "android.os.Bundle",
                "savedInstanceState", "void"));
        ON_BACK_PRESSED_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onBackPressed",
                "jp.belvevio.edyapp.android.view.announcement.TopAnnouncement", "", "", "void"));
    }


    /**
     * Runs the create trace hook before super.onCreate, so the hook sees the
     * call before any state is restored or the layout is set.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        CreateTracer.trace(
                SignatureFactory.makeJoinPointWithArgument(ON_CREATE_STATIC_PART, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.announcement_list);
        
        // A null bundle means a fresh start, so the parameter comes from the intent. Otherwise the
        // model written in onSaveInstanceState is read back and the parameter comes from it. In
        // both branches parameter and model.parameter end up as the same object.
        if (savedInstanceState == null) {
            model = new AnnouncementModel();
            
            Intent intent = getIntent();
            
            // 遷移パラメータ受け取り
            AnnouncementModel.Parameter tp =
                    (AnnouncementModel.Parameter) intent.getSerializableExtra("TRANSITION_PARAMETER");
            // The caller must put a Parameter under TRANSITION_PARAMETER, because
            // parameter.userAgent and parameter.pageType are read below with no null check.
            parameter = tp;
            model.parameter = tp;
        } else {
            // インスタンス復元
            model = (AnnouncementModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
            
            // バインド用パラメータ復元
            parameter = model.parameter;
        }

        //
        // 画面の初期化処理
        //
        announcementWebView = (WebView) findViewById(R.id.announcement_webview);
        infoWebView = (WebView)findViewById(R.id.info_webview);
        infoTab = (TextView)findViewById(R.id.info_tab);
        announcementTab = (TextView)findViewById(R.id.announcement_tab);
        announcementTabBar = (LinearLayout)findViewById(R.id.announcement_tab_bar);
        infoTabBar = (LinearLayout)findViewById(R.id.info_tab_bar);
        
        // ▼ お知らせの設定
        announcementWebView.setWebViewClient(new AnnouncementWebViewClient());
        announcementWebView.setWebChromeClient(new WebChromeClient());
        WebSettings setting = announcementWebView.getSettings();
        // The user agent is built from the view's settings, the caller-supplied agent text and a
        // fixed token. The info view repeats the same steps, so both pages send the same agent.
        String userAgent = WebViewHelper.buildUserAgent(setting, parameter.userAgent, this,
                "GrampusForInfoPage");
        setting.setUserAgentString(userAgent);
        setting.setJavaScriptEnabled(true);
        // Passing true also drops the disk cache, so every creation of the screen fetches both
        // lists fresh instead of showing stored copies.
        announcementWebView.clearCache(true);
        String fullUrl =  getString(R.string.full_url_announcement_page);
        // Both pages start loading here, the hidden one too, so a tab switch later only changes
        // visibility and starts no new load.
        announcementWebView.loadUrl(fullUrl);     
        
        // ▼ インフォメーションの設定
        infoWebView.setWebViewClient(new AnnouncementWebViewClient());
        infoWebView.setWebChromeClient(new WebChromeClient());
        setting = infoWebView.getSettings();
        userAgent = WebViewHelper.buildUserAgent(setting, parameter.userAgent, this,
                "GrampusForInfoPage");
        setting.setUserAgentString(userAgent);
        setting.setJavaScriptEnabled(true);
        infoWebView.clearCache(true);
        fullUrl =  getString(R.string.full_url_information_page);
        infoWebView.loadUrl(fullUrl);     
        
        infoTab.setOnClickListener(new InfoOnClickListener());
        announcementTab.setOnClickListener(new AnnouncementOnClickListener());
        
        
        // Only INFO opens on the info tab; every other page type falls to default and opens on the
        // announcement tab. Posting to the view queues the switch on the main thread, so it runs
        // after onCreate returns.
        switch (parameter.pageType) {
            case INFO:
                // インフォメーションページを初期表示する
                infoTab.post(new InfoPageRunnable(this));
                break;
                
            default:
                // お知らせページを初期表示する
                announcementTab.post(new AnnouncementPageRunnable(this));
                break;
        }
    }


    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The model goes under the same key that onCreate reads when the bundle is not null. It
        // carries the parameter, so the user agent and page type survive recreation.
        super.onSaveInstanceState(outState);
        // インスタンスの保存
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }


    /**
     * WebViewClient
     */
    public final class AnnouncementWebViewClient extends WebViewClient {

        
        /** WebView通信状態に異常があった場合、TRUE */
        public boolean errorOccurred = false;
        
        /**
         * The overlay and the reload dialog are fragments on this activity, so nothing is changed
         * once the activity is finishing.
         */
        @Override
        public final void onPageFinished(WebView view, String url) {
            // Activityが終了していたら以下の処理を行わない
            if (isFinishing()) {
                return;
            }
            
            super.onPageFinished(view, url);
            
            // 異常系の場合
            if (errorOccurred) {
                // The flag is cleared before the dialog opens. Trace: a failed load sets it in
                // onReceivedError, this call clears it, hides the overlay and shows the dialog;
                // the next load after a reload then reaches the normal hide below instead of
                // reopening the dialog.
                errorOccurred = false;
                TopAnnouncement activity = TopAnnouncement.this;
                //ローディング画面を消す
                LoadingFilterFragment.hide(activity, R.id.loading_progress);
                // 再読み込みダイアログを表示する
                WebViewReloadFilterFragment.show(activity, R.id.reload_dialog, new ReloadCallback());
                return;
            }

            // ローディング画面を消す
            LoadingFilterFragment.hide(TopAnnouncement.this, R.id.loading_progress);
        }
        
        /**
         * This pairs with the hide in onPageFinished. Both WebViews show and hide the same overlay
         * id.
         */
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Activityが終了していたら以下の処理を行わない
            if (isFinishing()) {
                return;
            }
            TopAnnouncement activity = TopAnnouncement.this;
            LoadingFilterFragment.show(activity, R.id.loading_progress);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error is only recorded here; the screen reacts later in onPageFinished.
            errorOccurred = true;
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Calling super keeps the platform's default handling, which cancels the load on a
            // certificate error.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this WebView load a portal URL itself, after showing the
            // overlay and removing any open reload dialog. Returning true stops the WebView from
            // navigating, and the URL is passed to the external opener instead.
            if (isPortalPage(url)) {
            	
                TopAnnouncement activity = TopAnnouncement.this;
                //ローディング画面表示
                LoadingFilterFragment.show(activity, R.id.loading_progress);
                //リロード画面を消す
                WebViewReloadFilterFragment.remove(activity, R.id.reload_dialog);
                return false;
            }
            
            // 上記以外のURLは外部で開く
            UrlLauncher.openUrlWithDialog(TopAnnouncement.this, url, null);
            
            return true;
        }

        /**
         * Returns false for a null URL or one missing a scheme, host or path. The scheme must be
         * http or https in any case. The host must equal the portal host or end with a dot plus
         * it, so a host that only ends in the same letters with no dot is rejected.
         */
        private boolean isPortalPage(String url) {
            if (url == null) {
                return false;
            }
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            if (scheme == null || host == null || path == null) {
                return false;
            }
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return false;
            }
            if (!host.equals("portal.example") && !host.endsWith(".portal.example")) {
                return false;
            }
            // Each prefix ends with a slash, so "/info/1" passes but "/info" alone does not. An
            // https URL on a subdomain with path "/whatsnew/a" returns true; the same URL with an
            // ftp scheme returned false above.
            return path.startsWith("/newslist/") || path.startsWith("/whatsnew/") || path.startsWith("/info/");
        }
    }

    /**
     * ReloadListener
     */
    public static final class ReloadCallback implements SerializableDialogViewListener {
        /**
         * The class is static and keeps no reference to the activity; it finds both WebViews
         * through the activity passed in at click time, so it can be serialized along with the
         * dialog. Both pages are cleared and reloaded even when only one of them failed.
         */
        @Override
        public final void onViewClick(FragmentActivity activity, View view) {
            WebView w1 = (WebView) activity.findViewById(R.id.announcement_webview);
            WebView w2 = (WebView) activity.findViewById(R.id.info_webview);

            // ローディング表示開始
            LoadingFilterFragment.show(activity, R.id.loading_progress);

            // コンテンツを破棄する
            w1.clearView();
            w2.clearView();

            // 再読み込みする
            w1.loadUrl(activity.getString(R.string.full_url_announcement_page));
            w2.loadUrl(activity.getString(R.string.full_url_information_page));

            //リロード画面を消す
            WebViewReloadFilterFragment.remove(activity, R.id.reload_dialog);
        }
    }


    //
    // インフォメーションタブペイン処理
    //
    public final class InfoOnClickListener implements View.OnClickListener {

        /** onClickの結合点情報 */
        public static final Invocation.InvocationTarget ON_CLICK_STATIC_PART;

        static {
            // The signature is built once per class and reused for every click join point.
            SignatureFactory factory = new SignatureFactory(InfoOnClickListener.class, "TopAnnouncement.java");
            ON_CLICK_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                    "jp.belvevio.edyapp.android.view.announcement.TopAnnouncement$InfoOnClickListener",
                    "android.view.View", "v", "void"));
        }

        @Override
        public final void onClick(View v) {
            // The hook runs before the repeat filter, so it sees every click, including ones
            // dropped below.
            SdkInitializer.beforeClick(
                    SignatureFactory.makeJoinPointWithArgument(ON_CLICK_STATIC_PART, this, this, v));
            try {
                // The last-click time is static and shared, so a recent tap on the other tab or on
                // another screen also drops this one. If the clock has gone back, for example last
                // 10,000 and now 4,000, the stored time becomes 3,500; later checks then measure
                // from a past time instead of a future one. A dropped click returns either way.
                if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    long currentTime = System.currentTimeMillis();
                    // 端末時刻が戻された場合は前回クリック時刻を補正する
                    if (currentTime < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = currentTime - 500L;
                    }
                    return;
                }
                // Only accepted clicks update the stamp, so dropped repeats do not extend the
                // wait.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();

                showInfoPage(TopAnnouncement.this);

            } catch (Throwable e) {
                // Any throwable, errors included, is reported and swallowed, so a failing tab
                // switch does not crash the screen.
                ErrorReporter.getInstance().report(e);
            }
        }
    }

    //
    // お知らせタブペイン処理
    //
    public final class AnnouncementOnClickListener implements View.OnClickListener {

        /** onClickの結合点情報 */
        public static final Invocation.InvocationTarget ON_CLICK_STATIC_PART;

        static {
            SignatureFactory factory = new SignatureFactory(AnnouncementOnClickListener.class,
                    "TopAnnouncement.java");
            ON_CLICK_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                    "jp.belvevio.edyapp.android.view.announcement.TopAnnouncement$AnnouncementOnClickListener",
                    "android.view.View", "v", "void"));
        }

        @Override
        public final void onClick(View v) {
            // This is the same hook and repeat filter as the info tab listener, on the same shared
            // last-click time, so a tap on one tab also blocks a quick tap on the other.
            SdkInitializer.beforeClick(
                    SignatureFactory.makeJoinPointWithArgument(ON_CLICK_STATIC_PART, this, this, v));
            try {
                if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    long currentTime = System.currentTimeMillis();
                    // 端末時刻が戻された場合は前回クリック時刻を補正する
                    if (currentTime < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = currentTime - 500L;
                    }
                    return;
                }
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();

                showAnnouncementPage(TopAnnouncement.this);

            } catch (Throwable e) {
                ErrorReporter.getInstance().report(e);
            }
        }
    }

    //
    // 戻るキーが押された時の処理
    //
    @Override
    public final void onBackPressed() {
        // The back press is tracked before any navigation decision.
        AnalyticsTracker.track(SignatureFactory.makeJoinPoint(ON_BACK_PRESSED_STATIC_PART, this, this));
        WebView wv = null;
        // The visible WebView decides what back does. If neither is visible, the method returns
        // without going back or finishing.
        if (announcementWebView.getVisibility() == View.VISIBLE) {
            wv = announcementWebView;
        } else if (infoWebView.getVisibility() == View.VISIBLE) {
            wv = infoWebView;
        } else {
            return;
        }
        String url = wv.getUrl();
        // A null or empty URL skips the newslist test. A URL matching it finishes the screen even
        // when the WebView has history. Otherwise back steps through the web history and finishes
        // only when there is none left.
        if (!AppUtils.isEmpty(url) && url.matches(".*portal.example/newslist/.*")) {
            // newslist表示中は前画面に戻さず画面を終了する
            finish();
        } else if (wv.canGoBack() == true) {
            wv.goBack();
        } else {
            finish();
        }
    }

    /**
     * お知らせタブを表示します。
     * 
     * @param activity 画面に対応するActivity
     */
    public static void showAnnouncementPage(TopAnnouncement activity) {
        // This only changes visibility and colors; it loads nothing, because both pages were
        // loaded in onCreate. The selected tab and its bar turn blue, the other pair gray.
        Resources resources = activity.getResources();
        activity.infoWebView.setVisibility(View.GONE);
        activity.announcementWebView.setVisibility(View.VISIBLE);
        // お知らせ表示
        activity.announcementTab.setTextColor(resources.getColor(R.color.anno_info_tab_blue));
        activity.announcementTabBar.setBackgroundColor(resources.getColor(R.color.anno_info_tab_blue));
        // インフォメーション非表示
        activity.infoTab.setTextColor(resources.getColor(R.color.anno_info_tab_gray));
        activity.infoTabBar.setBackgroundColor(resources.getColor(R.color.anno_info_tab_gray));
    }

    /**
     * インフォメーションタブを表示します。
     *
     * @param activity 画面に対応するActivity
     */
    public static void showInfoPage(TopAnnouncement activity) {
        // This mirrors showAnnouncementPage: the info view becomes visible and the announcement
        // view goes GONE. The colors swap the same way.
        Resources resources = activity.getResources();
        activity.announcementWebView.setVisibility(View.GONE);
        activity.infoWebView.setVisibility(View.VISIBLE);
        activity.announcementTab.setTextColor(resources.getColor(R.color.anno_info_tab_gray));
        activity.announcementTabBar.setBackgroundColor(resources.getColor(R.color.anno_info_tab_gray));
        activity.infoTab.setTextColor(resources.getColor(R.color.anno_info_tab_blue));
        activity.infoTabBar.setBackgroundColor(resources.getColor(R.color.anno_info_tab_blue));
    }
}
