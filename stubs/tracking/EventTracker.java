/*
 * Stand-in for part of the point-card and SMS-check SDKs (not served by any registry): their event sender. An
 * event goes to the app's analytics (app.analytics.params.Analytics) as an action on the page its "pgn" names.
 */
package tracking;

import java.util.Map;

import app.analytics.params.Analytics;

/** Sends the SDKs' events. */
public final class EventTracker {
    public void sendEvent(String event, Map<String, Object> params) {
        Analytics.sendEvent(params.get("pgn"), params, null, event);
    }
}
