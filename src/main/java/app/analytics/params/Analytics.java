package app.analytics.params;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.crash.ErrorReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分析ログ送信クラス<br>
 * The app's page/action analytics (written for the project; the first commit only imports it, under several package
 * spellings that all point here). Callers use these forms:
 * <ul>
 * <li>{@code (action)}: an action on no particular page,</li>
 * <li>{@code (page, action)}: an action (button, link) on a page,</li>
 * <li>{@code (params, page, params)}: a page view, with page-level and context-level parameters,</li>
 * <li>{@code (page, params, params, action)}: an action on a page with parameters.</li>
 * </ul>
 * Parameters may be {@link AnalyticsParams}, any {@link Map}, a {@link Bundle} or, for SDK screens, the sending
 * {@link Context}. Every hit is kept in memory for the running process (see {@link #getHits()}) and written to the log.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    /** 保持するヒットの上限 */
    static final int MAX_HITS = 200;

    /** Kind of a hit. */
    public enum Type {
        /** a page (screen) view */
        PAGE,
        /** an action on a page */
        ACTION
    }

    /** One page view or action sent. */
    public static final class Hit {
        public final Type type;
        public final String page;
        public final String action;
        public final Map<String, Object> params;
        public final long time;

        Hit(Type type, String page, String action, Map<String, Object> params) {
            this.type = type;
            this.page = page;
            this.action = action;
            this.params = Collections.unmodifiableMap(params);
            this.time = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return type + " page=" + page + " action=" + action + " params=" + params;
        }
    }

    private static final List<Hit> HITS = new ArrayList<>();

    private Analytics() {
    }

    // ---- core -------------------------------------------------------------------------------------------------

    private static void page(Object params1, String page, Object params2) {
        if (page == null && params1 instanceof String) {
            // ("page", null, null)
            page = (String) params1;
            params1 = null;
        }
        add(Type.PAGE, page, null, params1, params2);
    }

    private static void action(Object page, Object params1, Object params2, String action) {
        add(Type.ACTION, page instanceof String ? (String) page : null, action,
                page instanceof String ? null : page, params1, params2);
    }

    private static void add(Type type, String page, String action, Object... params) {
        Map<String, Object> merged = new LinkedHashMap<>();
        for (Object p : params) {
            merge(merged, p);
        }
        Hit hit = new Hit(type, page, action, merged);
        synchronized (HITS) {
            HITS.add(hit);
            while (HITS.size() > MAX_HITS) {
                HITS.remove(0);
            }
        }
        Log.d(TAG, hit.toString());
    }

    private static void merge(Map<String, Object> into, Object params) {
        if (params == null) {
            return;
        }
        if (params instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) params).entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    into.put(String.valueOf(e.getKey()), e.getValue());
                }
            }
        } else if (params instanceof Bundle) {
            Bundle bundle = (Bundle) params;
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    into.put(key, value);
                }
            }
        } else if (params instanceof Context) {
            into.put("source_screen", params.getClass().getSimpleName());
        } else {
            into.put("value", String.valueOf(params));
        }
    }

    /** @return the hits sent so far, oldest first */
    public static List<Hit> getHits() {
        synchronized (HITS) {
            return new ArrayList<>(HITS);
        }
    }

    /** @return the last hit sent, or null */
    public static Hit getLastHit() {
        synchronized (HITS) {
            return HITS.isEmpty() ? null : HITS.get(HITS.size() - 1);
        }
    }

    /** Forgets the hits kept so far. */
    public static void clear() {
        synchronized (HITS) {
            HITS.clear();
        }
    }

    // ---- page views: (params, page, params) --------------------------------------------------------------------

    public static void trackScreen(Object params, String page, Object contextParams) {
        page(params, page, contextParams);
    }

    public static void trackState(Object params, String page, Object contextParams) {
        page(params, page, contextParams);
    }

    public static void trackPage(Object params, String page, Object contextParams) {
        page(params, page, contextParams);
    }

    public static void sendScreenView(Object params, String page, Object contextParams) {
        page(params, page, contextParams);
    }

    public static void sendScreen(Object params, String page, Object contextParams) {
        page(params, page, contextParams);
    }

    public static void sendPageTag(Object params, String page, Object contextParams) {
        page(params, page, contextParams);
    }

    public static void logScreen(Object params, String page, Object contextParams) {
        page(params, page, contextParams);
    }

    public static void logPage(Object params, String page, Object contextParams) {
        page(params, page, contextParams);
    }

    public static void trackEvent(Object params, String page, Object contextParams) {
        page(params, page, contextParams);
    }

    public static void logEvent(Object params, String page, Object contextParams) {
        page(params, page, contextParams);
    }

    public static void sendEvent(Object params, String page, Object contextParams) {
        page(params, page, contextParams);
    }

    public static void logEventWithParams(Object params, String page, Object contextParams) {
        page(params, page, contextParams);
    }

    /** (params, page, params) page view, or (sender, event, properties) from an SDK screen */
    public static void track(Object params, String page, Object contextParams) {
        page(params, page, contextParams);
    }

    // ---- actions: (action), (page, action), (page, params, params, action) -------------------------------------

    public static void logEvent(String action) {
        action(null, null, null, action);
    }

    public static void logEvent(Object page, String action) {
        action(page, null, null, action);
    }

    public static void trackEvent(Object page, String action) {
        action(page, null, null, action);
    }

    public static void sendEvent(Object page, String action) {
        action(page, null, null, action);
    }

    public static void track(Object page, String action) {
        action(page, null, null, action);
    }

    public static void trackAction(Object page, String action) {
        action(page, null, null, action);
    }

    public static void sendClickLog(Object page, String action) {
        action(page, null, null, action);
    }

    /** (sender, event) from an SDK screen */
    public static void record(Object sender, String action) {
        action(sender, null, null, action);
    }

    public static void logEvent(Object page, Object params, Object contextParams, String action) {
        action(page, params, contextParams, action);
    }

    public static void trackEvent(Object page, Object params, Object contextParams, String action) {
        action(page, params, contextParams, action);
    }

    public static void sendEvent(Object page, Object params, Object contextParams, String action) {
        action(page, params, contextParams, action);
    }

    public static void send(Object page, Object params, Object contextParams, String action) {
        action(page, params, contextParams, action);
    }

    public static void sendEventWithLabel(Object page, Object params, Object contextParams, String action) {
        action(page, params, contextParams, action);
    }

    public static void sendTrackLog(Object page, Object params, Object contextParams, String action) {
        action(page, params, contextParams, action);
    }

    public static void trackAction(Object page, Object params, Object contextParams, String action) {
        action(page, params, contextParams, action);
    }

    public static void trackWithParams(Object page, Object params, Object contextParams, String action) {
        action(page, params, contextParams, action);
    }

    public static void logEventWithParams(Object page, Object params, Object contextParams, String action) {
        action(page, params, contextParams, action);
    }

    /**
     * A screen's onCreate ran (its join point): logged to the error reporter's breadcrumbs and counted as an
     * activity transition (see {@link ErrorReporter#logJoinPoint}).
     */
    public static void recordJoinPoint(Object joinPoint) {
        ErrorReporter.getInstance().logJoinPoint("onCreate", joinPoint);
    }
}
