/*
 * Reads the PendingIntent under key_pending_intent from a bundle via the API 33 typed
 * getParcelable.
 */
package app.auth.request;

import android.app.PendingIntent;
import android.os.Bundle;

public final class PendingIntentBundle {
    public static Object getPendingIntent(Bundle bundle) {
        return bundle.getParcelable("key_pending_intent", PendingIntent.class);
    }
}
