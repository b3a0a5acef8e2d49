package app.charge.callback;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Chrome client for web view, to consume Javascript console output.<br>
 */
public final class DebugLoggingWebChromeClient extends WebChromeClient {

    // //////////////////////////////////////////////////////////////////////
    // overrides of WebChromeClient
    // //////////////////////////////////////////////////////////////////////

    @Override
    public boolean onConsoleMessage(final ConsoleMessage msg) {
        if (msg != null) {
            msg.message();
            msg.sourceId();
            msg.lineNumber();
        }
        // Returning true consumes every console message. The getters are called but their values
        // are discarded, so nothing is logged here.
        return true;
    }

}
