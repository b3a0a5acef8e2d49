/*
 * Reads a PendingSession from a bundle under a fixed key via the typed getParcelable added in API
 * 33.
 */
package app.auth.request;

import android.os.Bundle;

import r10.one.auth.PendingSession;

public final class PendingSessionBundle {
    public static PendingSession getPendingSession(Bundle bundle) {
        return bundle.getParcelable("r10.pendingSession", PendingSession.class);
    }
}
