/*
 * Hosts the coupon web pages in a WebView, with tab buttons and a badge in native views. start
 * passes a serializable session detail through the intent, onCreate reads it or the saved model,
 * and onSaveInstanceState stores it again under the key onCreate reads back. The inner
 * WebViewClient shows and hides the loading overlay around each page load and tracks whether the
 * main page failed, so it can offer a reload overlay. Links outside the allowed patterns are
 * opened through the URL launcher instead of the WebView.
 */
package jp.belvevio.edyapp.android.view.coupon;

import app.charge.UrlLauncher;
import app.charge.WebViewHelper;

import app.dialog2.SerializableDialogViewListener;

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
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import analytics.AnalyticsTracker;

import trace.CreateTracer;

import com.felicanetworks.mfc.Felica;
import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents.CustomEvent;

import base.BaseActivity;

import jp.belvevio.edyapp.R;

import messaging.AnalyticsSdk;

import app.edy.errors.ApplicationShareInfo;

import app.filter.fragment.LoadingFilterFragment;
import app.filter.fragment.WebViewReloadFilterFragment;

import entry.AppEntry;

import state.SessionState;

import coupon.CouponCampaignClickListener;
import coupon.CouponGameClickListener;
import coupon.CouponHomeClickListener;
import coupon.CouponMerchantListClickListener;

public class Coupon extends BaseActivity {

    public static final Invocation.InvocationTarget ON_CREATE_SITE;
    public static final Invocation.InvocationTarget ON_BACK_PRESSED_SITE;

    public WebView webView;

    public SessionState model;

    static {
        SignatureFactory factory = new SignatureFactory(Coupon.class, "Coupon.java");
        ON_CREATE_SITE = factory.staticSite(factory.methodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.coupon.Coupon", "android.os.Bundle",
                "savedInstanceState", "void"));
        ON_BACK_PRESSED_SITE = factory.staticSite(factory.methodSignature("1", "onBackPressed", "jp.belvevio.edyapp.android.view.coupon.Coupon", "", "", "void"));
    }

    /**
     * The label set here ends up in the WebView user agent built in onCreate.
     */
    public static void start(Activity activity, SessionState.StateDetail parameter) {
        // When FeliCa is supported and there is at least one active entry, the first entry's edyNo
        // becomes the label; otherwise the caller's label is kept.
        if (Felica.isFelicaSupported() && !ApplicationShareInfo.getInstance().listActive().isEmpty()) {
            parameter.label = ((AppEntry) ApplicationShareInfo.getInstance().listActive().get(0)).details.edyNo;
        }

        Intent intent = new Intent(activity, Coupon.class);
        intent.putExtra("TRANSITION_PARAMETER", parameter);
        // FLAG_ACTIVITY_FORWARD_RESULT passes any result this activity sets on to the activity
        // that started the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(intent);
    }

    @Override
    public final void onBackPressed() {
        AnalyticsTracker.trackBackPressed(SignatureFactory.invocation(ON_BACK_PRESSED_SITE, this, this));
        // Back walks the WebView history first and only closes the activity when there is no page
        // to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        CreateTracer.trace(SignatureFactory.invocationWithArg(ON_CREATE_SITE, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon);

        // A fresh start builds the model from the intent extra that start put in; a restore takes
        // the model saved in onSaveInstanceState, and the rest of onCreate relies on its detail
        // being non-null.
        if (savedInstanceState == null) {
            model = new SessionState();

            // 引数取得
            Intent intent = getIntent();
            SessionState.StateDetail parameter = (SessionState.StateDetail) intent.getSerializableExtra("TRANSITION_PARAMETER");

            model.detail = parameter;
        } else {
            model = (SessionState) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }

        // ウェブビューの作成
        webView = (WebView) findViewById(R.id.webview);
        // エラーを受け取るクライアントを登録
        SessionState.StateDetail parameter = model.detail;
        webView.setWebViewClient(new CouponWebViewClient());
        WebSettings webSetting = webView.getSettings();
        webSetting.setUserAgentString(WebViewHelper.buildUserAgent(webSetting, parameter.label, this, "GrampusForInfoPage"));
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // キャッシュを削除
        webView.clearCache(true);
        webView.getSettings().setUseWideViewPort(true);
        // URLから読み込み
        webView.loadUrl(getString(R.string.coupon_top_url));

        ImageView imageView = (ImageView) findViewById(R.id.couponBadge);

        // The badge stays visible unless the detail is disabled; it is hidden with INVISIBLE, so
        // it keeps its space in the layout.
        if (!model.detail.enabled) {
            imageView.setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.couponHome).setOnClickListener(new CouponHomeClickListener(this));
        findViewById(R.id.couponMerchantList).setOnClickListener(new CouponMerchantListClickListener(this));
        findViewById(R.id.couponGame).setOnClickListener(new CouponGameClickListener(this));
        findViewById(R.id.couponCampaign).setOnClickListener(new CouponCampaignClickListener(this));
        ImageButton instructions = (ImageButton) findViewById(R.id.couponInstructions);
        // The instructions button is always disabled here and shown with the disabled image.
        instructions.setEnabled(false);
        instructions.setImageDrawable(getResources().getDrawable(R.drawable.button_coupon_info_disabled));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so only a resumed activity is registered
        // with the analytics SDK.
        AnalyticsSdk.instance.registerActivity(this);
        AnalyticsSdk.instance.logEvent(new CustomEvent("pageview").addAttribute("screenname", "coupon"));
    }

    @Override
    public final void onPause() {
        super.onPause();
        AnalyticsSdk.instance.unregisterActivity();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }

    public final class CouponWebViewClient extends WebViewClient {

        /**
         * Set by onReceivedError and read and cleared in onPageFinished; onPageStarted resets it
         * so an error from one load doesn't carry into the next.
         */
        public boolean mainFrameError = false;

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            view.getUrl();
            // True only when the failing request is the current page URL; each error overwrites
            // the flag, so the last error reported before the page finishes decides.
            mainFrameError = request.getUrl().toString().equals(view.getUrl());
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the load on an SSL error.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            mainFrameError = false;

            if (Coupon.this != null && !Coupon.this.isFinishing()) {
                // The loading overlay is only shown while the activity is not finishing, to avoid
                // touching fragments of a closing activity.
                LoadingFilterFragment.show(Coupon.this, R.id.loading_filter_fragment);
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            if (Coupon.this != null && !Coupon.this.isFinishing()) {
                super.onPageFinished(view, url);
                // A failed main page swaps the loading overlay for the reload overlay, whose
                // listener reloads the top URL; otherwise only the loading overlay is hidden.
                if (mainFrameError) {
                    mainFrameError = false;

                    LoadingFilterFragment.hide(Coupon.this, R.id.loading_filter_fragment);
                    WebViewReloadFilterFragment.show(Coupon.this, R.id.coupon_reload_filter_fragment, new CouponReloadListener());
                } else {
                    LoadingFilterFragment.hide(Coupon.this, R.id.loading_filter_fragment);
                }
            }
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // If the activity is finishing, every URL is left to the WebView by returning false.
            if (Coupon.this != null && !Coupon.this.isFinishing()) {
                // パスの制限
                if (url.matches("^https?://(stg-)?pasha.rakuten.co.jp/(?!(select|redeem|receipt/campaign(?!/upload)|campaign/promotion/receipt/[0-9a-zA-Z]{8}(?!(/history|/prize)))).*") ||
                        url.matches("^https?://(stg\\.)?login.account.rakuten.com/sso/authorize\\?(.*&)*client_id=rakuten_pasha_web(&.*|$)")) {
                    // An allowed URL stays in the WebView: the loading overlay is shown and any
                    // reload overlay removed before the page starts. The first pattern accepts any
                    // path on that host except ones starting with select or redeem,
                    // receipt/campaign unless followed by /upload, or campaign/promotion/receipt
                    // plus eight letters or digits unless followed by /history or /prize. The
                    // second accepts the SSO authorize URL only when a client_id query parameter
                    // has that exact value.
                    LoadingFilterFragment.show(Coupon.this, R.id.loading_filter_fragment);
                    WebViewReloadFilterFragment.remove(Coupon.this, R.id.coupon_reload_filter_fragment);
                } else {
                    UrlLauncher.openUrlWithDialog(Coupon.this, url + (url.matches(".*\\?.*=.*") ? "&scid=wi_Edy_app_couponpf" : "?scid=wi_Edy_app_couponpf"), null);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Static, so it holds no reference to a Coupon instance and finds the WebView through the
     * activity it is handed when the reload overlay is tapped.
     */
    public static final class CouponReloadListener implements SerializableDialogViewListener {
        @Override
        public final void onViewClick(FragmentActivity activity, View parent) {
            WebView webView = (WebView) activity.findViewById(R.id.webview);

            // ローディングフィルターを開く
            LoadingFilterFragment.show(activity, R.id.loading_filter_fragment);

            // Blanks the failed page before the top URL is loaded again.
            webView.clearView();

            webView.getSettings().setUseWideViewPort(true);

            // Always reloads the top page, not the URL that failed.
            webView.loadUrl(activity.getString(R.string.coupon_top_url));

            // リロードフィルターを閉じる
            WebViewReloadFilterFragment.remove(activity, R.id.coupon_reload_filter_fragment);
        }
    }
}
