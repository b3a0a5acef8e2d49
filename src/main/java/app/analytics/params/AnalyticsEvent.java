/*
 * A SessionTracker subclass whose getValue always returns the fixed value 60.
 */
package app.analytics.params;

import tracking.SessionTracker;

public final class AnalyticsEvent extends SessionTracker {
    @Override
    public final int getValue() {
        return 60;
    }
}
