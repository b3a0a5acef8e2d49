package analytics.events;

import android.os.Bundle;

/**
 * Takes one analytics event. Written for the project: the first commit's AnalyticsEventForwarder,
 * EventLatchListener and NoOpEventListener implement it.
 */
public interface EventListener {
    void logAnalyticsEvent(Bundle event);
}
