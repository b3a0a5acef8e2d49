package analytics.events;

import android.os.Bundle;

import measurement.AnalyticsClient;

public final class AnalyticsEventForwarder implements EventListener {
    public final AnalyticsClient analytics;

    public AnalyticsEventForwarder(AnalyticsClient analytics) {
        this.analytics = analytics;
    }

    /**
     * Always passes "clx" and "_ae"; "_ae" is the name EventLatchListener waits for.
     */
    @Override
    public final void logAnalyticsEvent(Bundle event) {
        analytics.logEvent("clx", "_ae", event);
    }
}
