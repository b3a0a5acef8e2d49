package loading;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Shows a page that a web screen's page opened with window.open in a dialog: the screen's
 * onCreateWindow hands the new-window message over in {@link #transportMessage}, and the dialog's
 * own WebView takes it. Closing the page (window.close) or the dialog dismisses it.
 */
public class WebViewDialogFragment extends DialogFragment {

    /** The new-window message of WebChromeClient.onCreateWindow, taken by the next dialog. */
    public static Message transportMessage;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity());
        WebView webView = new WebView(requireActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                dismissAllowingStateLoss();
            }
        });
        dialog.setContentView(webView);
        Message message = transportMessage;
        transportMessage = null;
        if (message != null && message.obj instanceof WebView.WebViewTransport) {
            ((WebView.WebViewTransport) message.obj).setWebView(webView);
            message.sendToTarget();
        }
        return dialog;
    }
}
