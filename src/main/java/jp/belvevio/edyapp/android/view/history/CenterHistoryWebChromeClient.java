package jp.belvevio.edyapp.android.view.history;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import app.charge.WebViewHelper;
import app.filter.fragment.LoadingFilterFragment;
import jp.belvevio.edyapp.R;

/**
 * Chrome client of the centre history screen: the history site names its back, logout and menu functions
 * through prompt() (the scripts of WebViewHelper.JsBridgeScript that the screen runs after each page); an empty
 * name means the page offers none. Back is offered, and the logout and menu items shown, only when named. The
 * loading view goes when the page has loaded.
 */
public final class CenterHistoryWebChromeClient extends WebChromeClient {
    private final WeakReference<CenterHistoryWebViewActivity> screenRef;

    public CenterHistoryWebChromeClient(CenterHistoryWebViewActivity screen) {
        this.screenRef = new WeakReference<>(screen);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        CenterHistoryWebViewActivity screen = screenRef.get();
        if (screen != null && !screen.isFinishing() && newProgress >= 100) {
            LoadingFilterFragment.hide(screen, R.id.chwv_fl_loading_filter);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        CenterHistoryWebViewActivity screen = screenRef.get();
        if (screen == null || screen.isFinishing()) {
            result.cancel();
            return true;
        }
        String name = defaultValue == null ? "" : defaultValue;
        boolean named = !name.isEmpty();
        switch (WebViewHelper.JsMethodInfo.getEnum(message)) {
            case BACK_METHOD_INFO:
                screen.backScript = name;
                screen.webViewCanGoBack = named;
                screen.toolbarController.setBackVisible(named);
                screen.toolbarController.setBackEnabled(named);
                break;
            case LOGOUT_METHOD_INFO:
                screen.logoutScript = name;
                if (screen.logoutMenuItem != null) {
                    screen.logoutMenuItem.setVisible(named);
                }
                break;
            case MENU_METHOD_INFO:
                screen.menuScript = name;
                if (screen.menuMenuItem != null) {
                    screen.menuMenuItem.setVisible(named);
                }
                break;
            default:
                return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        result.cancel();
        return true;
    }
}
