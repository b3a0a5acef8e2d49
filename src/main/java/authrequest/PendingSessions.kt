@file:JvmName("PendingSessions")

package authrequest

import android.content.Intent
import android.os.Build
import r10.one.auth.PendingSession

/**
 * The session a finished sign-in hands back to the login screen (extra "r10.pendingSession" of
 * the intent the token request service sends), or null when the sign-in ended otherwise.
 */
fun Intent.getPendingSession(): PendingSession? =
    if (Build.VERSION.SDK_INT >= 33) {
        getParcelableExtra("r10.pendingSession", PendingSession::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelableExtra("r10.pendingSession") as? PendingSession
    }
