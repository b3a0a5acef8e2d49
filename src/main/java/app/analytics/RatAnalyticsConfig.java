/*
 * Logger tagged "Analytics-RAT"; whether it logs is copied from the static enabled flag when each
 * instance is built.
 */
package app.analytics;

import app.logging2.TaggedLogger;

public final class RatAnalyticsConfig extends TaggedLogger {
    public static boolean enabled = false;

    public RatAnalyticsConfig() {
        super("Analytics-RAT");
        setLoggable(enabled);
    }
}
