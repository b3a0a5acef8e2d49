package common;

import android.content.Context;

import jp.belvevio.edyapp.R;

/**
 * The scope of the centre history site: the URLs the history screen loads in its own WebView (any other link
 * opens in the browser).
 */
public final class WebUtil {

    private WebUtil() {
    }

    /** Whether the URL lies under one of the history site's prefixes (R.array.center_history_allowed_urls). */
    public static boolean isAllowedUrl(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        for (String prefix : context.getResources().getStringArray(R.array.center_history_allowed_urls)) {
            if (url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
