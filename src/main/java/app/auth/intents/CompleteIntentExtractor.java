/*
 * Reads the PendingIntent stored under the "completeIntent" key of a Bundle.
 */
package app.auth.intents;

import android.app.PendingIntent;
import android.os.Bundle;

public final class CompleteIntentExtractor {
    public static Object getCompleteIntent(Bundle extras) {
        return extras.getParcelable("completeIntent", PendingIntent.class);
    }
}
