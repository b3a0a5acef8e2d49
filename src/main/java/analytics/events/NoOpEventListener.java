/*
 * Accepts analytics events and drops them, doing nothing with the bundle.
 */
package analytics.events;

import android.os.Bundle;

public final class NoOpEventListener implements EventListener {
    @Override
    public final void logAnalyticsEvent(Bundle event) {
    }
}
