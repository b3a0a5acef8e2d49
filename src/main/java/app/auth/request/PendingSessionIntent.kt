/*
 * Reads a PendingSession from an Intent's extras. It returns null when there are no extras; API 33
 * and later use PendingSessionBundle, and older versions use a parcelable under
 * "r10.pendingSession", where a wrong type becomes null.
 */
package app.auth.request

import android.content.Intent
import android.os.Build
import android.os.Parcelable
import r10.one.auth.PendingSession

@Suppress("DEPRECATION")
val Intent.pendingSession: PendingSession?
    get() {
        val extras = this.extras ?: return null
        return if (Build.VERSION.SDK_INT >= 33) {
            PendingSessionBundle.getPendingSession(extras)
        } else {
            extras.getParcelable<Parcelable>("r10.pendingSession") as? PendingSession
        }
    }
