/*
 * Reads the PendingIntent stored under the "cancelIntent" key of a Bundle.
 */
package app.auth.intents;

import android.app.PendingIntent;
import android.os.Bundle;

public final class CancelIntentExtractor {
    public static Object getCancelIntent(Bundle extras) {
        return extras.getParcelable("cancelIntent", PendingIntent.class);
    }
}
