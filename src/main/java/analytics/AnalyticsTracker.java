package analytics;

import android.view.View;
import android.view.ViewGroup;

import app.analytics.params.Analytics;
import app.crash.ErrorReporter;

/**
 * Screen analytics helpers used by several screens: page views and actions (sent through {@link Analytics}), back
 * presses (join points logged to the error reporter's breadcrumbs), and the view lookup of generated view bindings.
 * Written for the project (the first commit only imports it, under several package spellings that point here).
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    // ---- page views: (params, page, params) ----

    public static void trackState(Object params, String page, Object contextParams) {
        Analytics.trackState(params, page, contextParams);
    }

    public static void trackScreen(Object params, String page, Object contextParams) {
        Analytics.trackScreen(params, page, contextParams);
    }

    public static void track(Object params, String page, Object contextParams) {
        Analytics.track(params, page, contextParams);
    }

    public static void trackEvent(Object params, String page, Object contextParams) {
        Analytics.trackEvent(params, page, contextParams);
    }

    public static void sendEvent(Object params, String page, Object contextParams) {
        Analytics.sendEvent(params, page, contextParams);
    }

    // ---- actions: (page, action) ----

    public static void trackAction(Object page, String action) {
        Analytics.trackAction(page, action);
    }

    public static void trackEvent(Object page, String action) {
        Analytics.trackEvent(page, action);
    }

    // ---- back presses ----

    /** The back key was pressed on a screen (join point of its onBackPressed). */
    public static void trackBackPressed(Object joinPoint) {
        ErrorReporter.getInstance().logJoinPoint("onBackPressed", joinPoint);
    }

    /** Same as {@link #trackBackPressed}. */
    public static void track(Object joinPoint) {
        trackBackPressed(joinPoint);
    }

    /** Same as {@link #trackBackPressed}. */
    public static void record(Object joinPoint) {
        trackBackPressed(joinPoint);
    }

    /** Same as {@link #trackBackPressed}. */
    public static void recordJoinPoint(Object joinPoint) {
        trackBackPressed(joinPoint);
    }

    // ---- view bindings ----

    /**
     * Finds the view with {@code id} under one of the direct children of {@code rootView} (not the root itself), as
     * generated view bindings look up the views of an included layout; null when there is none.
     */
    public static View findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
