/*
 * Passes each analytics event bundle straight to the AnalyticsConnector under origin "clx" and
 * event name "_ae", without filtering or changing it.
 */
package analytics.events;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

public final class AnalyticsEventForwarder implements EventListener {
    public final AnalyticsConnector analytics;

    public AnalyticsEventForwarder(AnalyticsConnector analytics) {
        this.analytics = analytics;
    }

    @Override
    public final void logAnalyticsEvent(Bundle event) {
        analytics.logEvent("clx", "_ae", event);
    }
}
