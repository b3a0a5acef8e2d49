package app.charge.callback;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Chrome client for web view, to consume Javascript console output.<br>
 */
public final class LoggingWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(final ConsoleMessage msg) {
        if (msg != null) {
            msg.message();
            msg.sourceId();
            msg.lineNumber();
        }
        // Returning true marks each console message as handled. The getter results are discarded,
        // so nothing is printed.
        return true;
    }
}
