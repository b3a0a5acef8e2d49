/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. The SDK's event log, handed to the app's analytics.
 */
package bi;

import android.content.Context;

import java.util.Map;

import app.analytics.params.Analytics;

/** The SDK's events, recorded through the app's analytics. */
public final class Tracker {
    private Tracker() {
    }

    public static void logEvent(Context context, String event, Map<String, ?> properties) {
        Analytics.track(context, event, properties);
    }
}
