/*
 * Shows a campaign web page in a WebView and lets the user retry when loading fails. onCreate
 * loads the campaign_url string resource with a custom user agent and JavaScript turned on. The
 * inner WebClient shows a loading overlay when a page starts and records any resource error; when
 * the page finishes it swaps that overlay for a reload overlay whose RetryListener loads the same
 * URL again. Links to the site's news, whatsnew, info or campaign paths stay in the WebView, and
 * any other link is passed to UrlLauncher. The launch payload lives in model, which is saved and
 * restored across recreation.
 */
package jp.belvevio.edyapp.android.view.campaign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;

import base.BaseActivity;

import app.campaign.CampaignCouponClickListener;
import app.campaign.CampaignStampRallyClickListener;
import app.campaign.CampaignStoreClickListener;
import app.campaign.CampaignTopClickListener;

import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents.CustomEvent;

import app.dialog2.SerializableDialogViewListener;

import app.filter.fragment.LoadingFilterFragment;
import app.filter.fragment.WebViewReloadFilterFragment;

import jp.belvevio.edyapp.R;

import lifecycle.CreateAspect;

import messaging.AnalyticsSdk;

import app.edy.model.PayloadHolder;

import backpress.BackPressAspect;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.charge.AppPrefs;
import app.charge.AppUtils;
import app.charge.UrlLauncher;
import app.charge.WebViewHelper;

/**
 * キャンペーンページ. このアプリから外部サイトへ遷移するので、<br>
 * 外部が倒れている等の状態に備えてWebViewでの読み込み失敗は検出して<br>
 * リトライ可能にする.
 */
public class Campaign extends BaseActivity {

    /**
     * Both join points are built once in the static block; onCreate and onBackPressed pass them,
     * with this, to the aspect hooks before running their own code.
     */
    public static final Invocation.InvocationTarget onCreateSignature;
    public static final Invocation.InvocationTarget onBackPressedSignature;

    /**
     * Set from the Intent extra on a fresh start and from the bundle after recreation, so
     * payload.message is there for the user-agent build in either case.
     */
    public PayloadHolder model;
    public WebView       webView;

    static {
        SignatureFactory factory = new SignatureFactory(Campaign.class, "Campaign.java");
        // The string arguments give the method name, declaring class, parameter type, parameter
        // name and return type; onBackPressed takes no parameters, so its parameter strings are
        // empty.
        onCreateSignature = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.campaign.Campaign", "android.os.Bundle",
                "savedInstanceState", "void"));
        onBackPressedSignature = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.campaign.Campaign", "", "", "void"));
    }

    /** 遷移開始する */
    public static void start(Activity activity, PayloadHolder.Payload payload) {
        Intent intent = new Intent(activity, Campaign.class);
        // TRANSITION_PARAMETER is the key onCreate reads; the result returns to the caller under
        // payload.requestCode.
        intent.putExtra("TRANSITION_PARAMETER", payload);
        activity.startActivityForResult(intent, payload.requestCode);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, with this as both target and this, plus the incoming bundle.
        CreateAspect.beforeOnCreate(SignatureFactory.createInvocationWithArgument(onCreateSignature, this, this, savedInstanceState));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.campaign);

        // A null bundle means a first launch, so the payload comes from the Intent rather than
        // from saved state.
        if (savedInstanceState == null) {
            model = new PayloadHolder();
            PayloadHolder.Payload payload = (PayloadHolder.Payload) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            model.payload = payload;
        }
        else {
            // ページ復帰時
            model = (PayloadHolder) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }

        webView = (WebView) findViewById(R.id.web_view);
        PayloadHolder.Payload payload = model.payload;
        WebSettings setting = webView.getSettings();
        /* UAを変更しておきます */
        {
            // The user agent is built from the current settings, payload.message, this activity
            // and a fixed tag, and must be set before loadUrl so the first request carries it.
            String postUserAgent = WebViewHelper.buildUserAgent(setting, payload.message, this, "GrampusForInfoPage");
            setting.setUserAgentString(postUserAgent);
            // The client is installed before loadUrl so that the first page's start, error and
            // finish callbacks reach it; clearCache(true) also clears disk files, so each opening
            // fetches fresh content.
            webView.setWebViewClient(new WebClient());
            setting.setJavaScriptEnabled(true);
            webView.clearCache(true);
            webView.loadUrl(getString(R.string.campaign_url));
        }

        // TOP
        findViewById(R.id.top).setOnClickListener(new CampaignTopClickListener(this));

        // お店情報
        findViewById(R.id.shop_info).setOnClickListener(new CampaignStoreClickListener(this));

        // スタンプラリー
        findViewById(R.id.stamp).setOnClickListener(new CampaignStampRallyClickListener(this));

        // クーポン
        findViewById(R.id.coupon).setOnClickListener(new CampaignCouponClickListener(this));

        findViewById(R.id.btn_join).setVisibility(View.GONE);

        ImageButton btnBack = (ImageButton) findViewById(R.id.back);
        // The on-screen back button stays disabled with the disabled drawable; the hardware back
        // key is handled separately in onBackPressed.
        btnBack.setEnabled(false);
        btnBack.setImageDrawable(getResources().getDrawable(R.drawable.btn_back_disabled));

        AppPrefs prefs = AppPrefs.getInstance(getApplicationContext());

        /* 未閲覧のURL情報を閲覧済みとして残す */
        {
            String unhandledUrl = (String) AppPrefs.PrefKey.UNHANDLED_CAMPAIGN_WEBSITE_LATEST_1.getManipulator().get(prefs);
            AppPrefs.Manipulator manipulator = AppPrefs.PrefKey.HANDLED_CAMPAIGN_WEBSITE_LATEST_1.getManipulator();
            String handledUrl = (String) manipulator.get(prefs);

            // Writes only when the unhandled URL is non-empty and differs from the handled one.
            // For example, unhandled "a" and handled "b" makes handled "a", while equal values or
            // an empty unhandled value leave preferences unchanged.
            if (!AppUtils.isEmpty(unhandledUrl) && !unhandledUrl.equals(handledUrl)) {
                manipulator.set(unhandledUrl, prefs);
            }
        }
    }

    /**
     * ニュース一覧ページ表示中は終了する.<br>
     * それ以外は遷移履歴がある場合は一つ戻り、履歴が無ければ終了する.
     */
    @Override
    public final void onBackPressed() {
        BackPressAspect.beforeOnBackPressed(SignatureFactory.createInvocation(onBackPressedSignature, this, this));

        // getUrl can be null before any page has loaded, which is why isEmpty is checked before
        // matches. On the news list the screen closes even when history exists, so back from there
        // never returns to earlier pages.
        String url = webView.getUrl();
        if (!AppUtils.isEmpty(url) && url.matches((".*info.example/newslist/.*"))) {
            finish();
        }
        else if (webView.canGoBack()) {
            webView.goBack();
        }
        else {
            finish();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // onPause unregisters and onResume registers again, so each resume, including a return
        // from another screen, also logs a new pageview named campaign.
        AnalyticsSdk.instance.unregisterActivity();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // アナリティクス対応
        AnalyticsSdk.instance.registerActivity(this);

        // アナリティクス対応(ページビュー)
        CustomEvent changeView = new CustomEvent("pageview")
                                         .addAttribute("screenname", "campaign");
        AnalyticsSdk.instance.logEvent(changeView);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // 状態を保存します
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads when a bundle is present.
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }

    public final class WebClient extends WebViewClient{
        /**
         * Shared by onReceivedError and onPageFinished for the current load, and cleared once that
         * load's result is shown.
         */
        public boolean hasError = false;

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            Campaign activity = Campaign.this;
            // Skips fragment changes while the activity is finishing.
            if (activity != null && !activity.isFinishing()) {
                LoadingFilterFragment.show(activity, R.id.campaign_filters_loading);
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            Campaign activity = Campaign.this;
            if (activity != null && !activity.isFinishing()) {
                super.onPageFinished(view, url);
                // Even when only a sub-resource failed and the main document loaded, the reload
                // overlay replaces the page. The flag is reset first so the next load starts
                // clean.
                if (hasError) {
                    hasError = false;
                    // ローディングを消してリトライ画面を表示
                    LoadingFilterFragment.hide(activity, R.id.campaign_filters_loading);
                    WebViewReloadFilterFragment.show(activity, R.id.campaign_filters_reload, new RetryListener());
                }
                else {
                    LoadingFilterFragment.hide(activity, R.id.campaign_filters_loading);
                }
            }
        }

        /**
         * 1つでもリソース取得で失敗する場合は即座にフラグオンとする.<br>
         * CSS,JS,IMGが一部のみの読み込みになった場合にも本メソッドが呼び出される点に注意.
         */
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            String url = view.getUrl();
            // Only records the failure; the overlays are switched later in onPageFinished.
            hasError = true;
        }

        @Override
        public final void onReceivedSslError(WebView webView, SslErrorHandler errorHandler, SslError sslError) {
            // Keeps WebViewClient's default handling, which cancels the load on an SSL error.
            super.onReceivedSslError(webView, errorHandler, sslError);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if ((Campaign.this != null) && !Campaign.this.isFinishing()) {
                // Each pattern needs http or https, any host prefix ending in the site's domain,
                // and one of four paths. A matching link shows loading, drops any reload overlay
                // and returns false, so the WebView loads it. Any other link returns true, so the
                // WebView stays put while UrlLauncher opens it with a dialog.
                boolean isEdyUrl = url.matches(("https?://.*info.example/newslist/.*"))
                                || url.matches(("https?://.*info.example/whatsnew/.*"))
                                || url.matches(("https?://.*info.example/info/.*"))
                                || url.matches(("https?://.*info.example/campaign/.*"));

                if (isEdyUrl) {
                    LoadingFilterFragment.show(Campaign.this, R.id.campaign_filters_loading);
                    WebViewReloadFilterFragment.remove(Campaign.this, R.id.campaign_filters_reload);
                    return false;
                }
                else {
                    //別サイトへの遷移時
                    UrlLauncher.openUrlWithDialog(Campaign.this, url, null);
                    return true;
                }
            }

            // While finishing, the WebView is left to load the URL itself.
            return false;
        }
    }

    /**
     * Static and serializable so the reload overlay can hold it without keeping the activity; it
     * finds the WebView by id on whatever activity it is given.
     */
    public static final class RetryListener implements SerializableDialogViewListener {

        @Override
        public final void onViewClick(FragmentActivity dialog, View view) {
            WebView webView = (WebView) dialog.findViewById(R.id.web_view);
            // Loading is shown before the page is cleared and reloaded, and the reload overlay is
            // removed last.
            LoadingFilterFragment.show(dialog, R.id.campaign_filters_loading);
            webView.clearView();
            webView.loadUrl(dialog.getString(R.string.campaign_url));
            WebViewReloadFilterFragment.remove(dialog, R.id.campaign_filters_reload);
        }
    }
}
