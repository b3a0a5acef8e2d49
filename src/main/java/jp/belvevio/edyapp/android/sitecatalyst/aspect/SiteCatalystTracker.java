package jp.belvevio.edyapp.android.sitecatalyst.aspect;

import java.util.LinkedHashMap;
import java.util.Map;

import app.analytics.params.Analytics;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;

/**
 * Sends the site analytics named by a {@link SiteCatalyst} annotation: a page view before an annotated onCreate, an
 * action (page + action) on an annotated click; both through {@link Analytics}, with the channel (and screen,
 * section) as parameters. Written for the project (the first commit only imports it). Callers fetch the aspect
 * first ({@link #aspectOf}); a missing annotation sends nothing.
 */
public final class SiteCatalystTracker {

    private static final SiteCatalystTracker INSTANCE = new SiteCatalystTracker();

    private SiteCatalystTracker() {
    }

    /** @return the aspect */
    public static SiteCatalystTracker aspectOf() {
        return INSTANCE;
    }

    static String first(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return null;
    }

    static Map<String, Object> params(SiteCatalyst sc) {
        Map<String, Object> params = new LinkedHashMap<>();
        String channel = first(sc.channel(), sc.group(), sc.b());
        if (channel != null) {
            params.put("channel", channel);
        }
        if (!sc.screen().isEmpty()) {
            params.put("screen", sc.screen());
        }
        if (!sc.section().isEmpty()) {
            params.put("section", sc.section());
        }
        return params;
    }

    /** Sends the page view named by {@code sc} (a screen's onCreate). */
    public static void trackState(Object joinPoint, SiteCatalyst sc) {
        if (sc == null) {
            return;
        }
        Analytics.trackState(params(sc), first(sc.pageName(), sc.state(), sc.a()), null);
    }

    /** Sends the action named by {@code sc} on its page (a click); with no action named, nothing is sent. */
    public static void trackAction(Object joinPoint, SiteCatalyst sc) {
        if (sc == null) {
            return;
        }
        String action = first(sc.action(), sc.linkName(), sc.c());
        if (action == null) {
            return;
        }
        Analytics.trackAction(first(sc.pageName(), sc.state(), sc.a()), null, params(sc), action);
    }

    /** Same as {@link #trackState}. */
    public static void trackPage(Object joinPoint, SiteCatalyst sc) {
        trackState(joinPoint, sc);
    }

    /** Same as {@link #trackState}. */
    public static void beforeOnCreate(Object joinPoint, SiteCatalyst sc) {
        trackState(joinPoint, sc);
    }

    /** Same as {@link #trackAction}. */
    public static void trackClick(Object joinPoint, SiteCatalyst sc) {
        trackAction(joinPoint, sc);
    }

    /** Same as {@link #trackAction}. */
    public static void afterOnClick(Object joinPoint, SiteCatalyst sc) {
        trackAction(joinPoint, sc);
    }
}
