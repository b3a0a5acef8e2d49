/*
 * Stand-in for the point-card SDK's manager (jp.co.valvilio.sdtd.pointcard.sdk; not served by any registry): only
 * the members the SDK's screens call. The SDK's first-commit screens also name it SdkManager (core) and
 * pointcard.PointCardManager; they all point here. Requests go through one Volley queue to the partner service on
 * this machine (string rpcsdk_api_domain: the server replacement, stubs/server/duc/PointCardApi) with the member's
 * token that the app holding the SDK hands it (setAccessToken); the SDK runs its staging configuration there, so
 * its banner and campaign lists come from the same domain. The app holding the SDK is this app
 * (EdyApplication.instance).
 */
package core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.application.EdyApplication;
import jp.co.valvilio.sdtd.pointcard.sdk.WebViewActivity;
import jp.co.valvilio.sdtd.pointcard.sdk.api.io.RPCSDKClient;
import jp.co.valvilio.sdtd.pointcard.sdk.api.model.BannerListResponse;
import tracking.SdkAnalytics;

/** The point-card SDK's manager: its requests, the member's token, its tracker and its end. */
public final class PointCardManager {
    public static final PointCardManager instance = new PointCardManager();

    /** The app that holds the SDK hears that the SDK's screens ended (OK: the card was shown). */
    public interface FinishListener {
        void onFinished(boolean resultOk);
    }

    public FinishListener finishListener;
    private String accessToken;
    private RequestQueue queue;
    private ImageLoader imageLoader;
    private Refresher refresher;
    private final SdkAnalytics tracker = new SdkAnalytics();
    private BroadcastReceiver termsReceiver;

    private PointCardManager() {
    }

    private static Context app() {
        return EdyApplication.instance;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** The member information is checked until a completed registration is stored (RPCInitActivity keeps it). */
    public boolean shouldCheckUserInfo() {
        return true;
    }

    /** This app runs the SDK's staging configuration (on this machine's partner service). */
    public boolean useProduction() {
        return false;
    }

    /** The pay app can always be offered: its link opens the pay app, or its web page when none is installed. */
    public boolean isPayAvailable() {
        return true;
    }

    /** The SDK's request factory for the member's token. */
    public RPCSDKClient client() {
        return RPCSDKClient.builder().domain(app().getString(R.string.rpcsdk_api_domain)).accessToken(accessToken)
                .staging(!useProduction()).build();
    }

    public synchronized RequestQueue requestQueue() {
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }

    public void addRequest(Request request) {
        requestQueue().add(request);
    }

    public void cancelRequests(String tag) {
        requestQueue().cancelAll(tag);
    }

    public Request createBarcodeRequest(Response.Listener<BarcodeInfo> listener, Response.ErrorListener errorListener) {
        return new PointPartnerRequest<>(client(), Request.Method.GET, "engine/api/PointPartner/GetBarcode/20180525",
                BarcodeInfo.class, listener, errorListener);
    }

    public Request createBannerRequest(Response.Listener<BannerListResponse> listener) {
        return client().getBanner(listener, null);
    }

    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            final LruCache<String, Bitmap> cache = new LruCache<>(20);
            imageLoader = new ImageLoader(requestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /** The SDK's screens ended; the app holding the SDK hears it. */
    public void notifyFinished(boolean resultOk) {
        if (finishListener != null) {
            finishListener.onFinished(resultOk);
        }
    }

    public synchronized Refresher getRefresher(Context context) {
        if (refresher == null) {
            refresher = new Refresher();
        }
        refresher.context = context.getApplicationContext();
        return refresher;
    }

    /** An SDK page in the SDK's web view. */
    public Intent createWebViewIntent(Context context, Uri uri) {
        return new Intent(context, WebViewActivity.class).setData(uri);
    }

    public SdkAnalytics getTracker(Context context) {
        return tracker;
    }

    /** The receiver hears the SMS check's end ("rakuten.intent.action.AUTHENTICATION_COMPLETE"). */
    public void registerTermsReceiver(BroadcastReceiver receiver) {
        unregisterTermsReceiver();
        termsReceiver = receiver;
        LocalBroadcastManager.getInstance(app()).registerReceiver(receiver,
                new IntentFilter("rakuten.intent.action.AUTHENTICATION_COMPLETE"));
    }

    public void unregisterTermsReceiver() {
        if (termsReceiver != null) {
            LocalBroadcastManager.getInstance(app()).unregisterReceiver(termsReceiver);
            termsReceiver = null;
        }
    }

    /** Asks the member's barcode again; the card screen that waits hears when it is kept. */
    public final class Refresher {
        private Context context;
        public Runnable onRefreshed;

        public void refresh() {
            Request request = createBarcodeRequest(info -> {
                SdkState.storeBarcode(context, info);
                done();
            }, error -> done());
            request.setTag("refresher");
            addRequest(request);
        }

        private void done() {
            if (onRefreshed != null) {
                onRefreshed.run();
            }
        }
    }
}
