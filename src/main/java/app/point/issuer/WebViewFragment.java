/*
 * Runs an outside sign-in flow in a web view and catches its return to the app. onViewCreated
 * opens the initial page, posting form-encoded parameters for POST. After re-creation it instead
 * restores the saved web view state, so the form is not sent again. RedirectClient routes each
 * navigation through handleUrl, which blocks URLs on the point server's host and reports the first
 * such URL to the WebEventListener; the reported flag lives in the arguments, so it lasts across
 * re-creation.
 */
package app.point.issuer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointStartAuthAuIdResultBean;
import payment.model.HttpMethod;

/**
 * Shows the outside authentication pages (au ID) in a web view: opens ARGUMENT_KEY_INITIAL_URL with
 * ARGUMENT_KEY_HTTP_METHOD (POST sends ARGUMENT_KEY_POST_PARAMETERS form-encoded). When the pages
 * lead back to the app's own server (the host of the point requests), that URL is not shown but
 * handed to the WebEventListener once.
 */
public class WebViewFragment extends Fragment {

    public static final int LOADER_ID = 4;

    private static final String INTERNAL_KEY_REDIRECTED = "INTERNAL_KEY_REDIRECTED";

    public interface WebEventListener extends Serializable {
        void onPageUrl(FragmentActivity activity, String redirectUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new RedirectClient());
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = (WebView) view;
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
            return;
        }
        Bundle arguments = getArguments();
        String url = arguments.getString("ARGUMENT_KEY_INITIAL_URL");
        HttpMethod method = (HttpMethod) arguments.getSerializable("ARGUMENT_KEY_HTTP_METHOD");
        // Any method other than POST, including a missing one, loads the URL with a plain GET.
        if (method == HttpMethod.POST) {
            webView.postUrl(url, formBody((List<?>) arguments.getSerializable("ARGUMENT_KEY_POST_PARAMETERS")));
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Builds an application/x-www-form-urlencoded body. For name "a b" with value "x&y", then "c"
     * with "1", the result is the UTF-8 bytes of a+b=x%26y&c=1. A null list gives an empty body,
     * and each item must be a PostParameters.
     */
    static byte[] formBody(List<?> parameters) {
        StringBuilder body = new StringBuilder();
        if (parameters != null) {
            for (Object item : parameters) {
                PointStartAuthAuIdResultBean.PostParameters parameter = (PointStartAuthAuIdResultBean.PostParameters) item;
                // The ampersand goes before each pair except the first, so the body has none
                // leading or trailing.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(encode(parameter.getName())).append('=').append(encode(parameter.getValue()));
            }
        }
        return body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    private static String encode(String value) {
        try {
            // A null name or value is sent as an empty string.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this exception does not occur in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether url leads back to the app's server; returns true (and tells the listener the first
     * time) so the web view does not open it.
     */
    final boolean handleUrl(String url) {
        // The match is by host only and ignores case, so any path on the server's host counts; a
        // URL without a host never matches.
        String serverHost = Uri.parse(getString(R.string.point_startauthauid)).getHost();
        String host = Uri.parse(url).getHost();
        if (serverHost == null || !serverHost.equalsIgnoreCase(host)) {
            return false;
        }
        Bundle arguments = getArguments();
        FragmentActivity activity = getActivity();
        // Without an activity the URL is still blocked but not reported, and the flag stays clear
        // so a later return can still be reported.
        if (!arguments.getBoolean(INTERNAL_KEY_REDIRECTED, false) && activity != null) {
            arguments.putBoolean(INTERNAL_KEY_REDIRECTED, true);
            ((WebEventListener) arguments.getSerializable("ARGUMENT_KEY_EVENT_LISTENER")).onPageUrl(activity, url);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The view no longer exists after onDestroyView, so the web view state is saved only while
        // the view exists.
        if (getView() != null) {
            ((WebView) getView()).saveState(outState);
        }
    }

    final class RedirectClient extends WebViewClient {
        /**
         * Android calls this overload on newer versions and the string one on older versions, so
         * both route to handleUrl; returning true cancels the load.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }
    }
}
