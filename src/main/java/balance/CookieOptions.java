package balance;

import android.content.Context;

import app.charge.AppPrefs;
import app.charge.AppUtils;
import edy.net.request.ApiRequestExecutor;
import jp.belvevio.edyapp.R;

/**
 * The top page's web content areas (campaign, news, notice): where each one's "latest" marker is loaded from, and
 * whether new content arrived since the user last opened that area. The marker (the body's first line) is kept as
 * the unhandled latest value; opening the area (Campaign, NewsAreaFragment) copies it to the handled one.
 */
public enum CookieOptions {
    CAMPAIGN(R.string.top_campaign_latest_url, AppPrefs.PrefKey.UNHANDLED_CAMPAIGN_WEBSITE_LATEST_1,
            AppPrefs.PrefKey.HANDLED_CAMPAIGN_WEBSITE_LATEST_1),
    /** News: the announcement screen's INFO page. */
    NEWS(R.string.top_news_latest_url, AppPrefs.PrefKey.UNHANDLED_INFO_WEBSITE_LATEST_1,
            AppPrefs.PrefKey.HANDLED_INFO_WEBSITE_LATEST_1),
    /** Notices: the announcement screen's ANNOUNCEMENT page. */
    NOTICE(R.string.top_notice_latest_url, AppPrefs.PrefKey.UNHANDLED_ANNOUNCEMENT_WEBSITE_LATEST_1,
            AppPrefs.PrefKey.HANDLED_ANNOUNCEMENT_WEBSITE_LATEST_1);

    private final int urlId;
    private final AppPrefs.PrefKey unhandledKey;
    private final AppPrefs.PrefKey handledKey;

    CookieOptions(int urlId, AppPrefs.PrefKey unhandledKey, AppPrefs.PrefKey handledKey) {
        this.urlId = urlId;
        this.unhandledKey = unhandledKey;
        this.handledKey = handledKey;
    }

    /** String resource of the URL the area's latest marker is loaded from. */
    public int getUrlId() {
        return urlId;
    }

    /**
     * Keeps the loaded marker as the area's unhandled latest value and tells whether it is new: true when the
     * marker is not empty and differs from the one the user last opened.
     */
    public static boolean isNeedShowAndUpdatePrefs(CookieOptions type, String result, Context context) {
        final String latest = result == null ? "" : result.trim().split("\\r?\\n", 2)[0].trim();
        if (AppUtils.isEmpty(latest)) {
            return false;
        }
        final AppPrefs prefs = AppPrefs.getInstance(context);
        type.unhandledKey.getManipulator().set(latest, prefs);
        final String handled = (String) type.handledKey.getManipulator().get(prefs);
        return !latest.equals(handled);
    }

    /** The areas' plain GET whose body is kept as bytes. */
    public static final class ResponseSpec extends ApiRequestExecutor.DefaultRequestSpec {
        private static final long serialVersionUID = 1L;
    }
}
