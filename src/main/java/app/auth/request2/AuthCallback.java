/*
 * Completion callback taking a response envelope and an AppAuth AuthorizationException;
 * implementations may throw PendingIntent.CanceledException.
 */
package app.auth.request2;

import android.app.PendingIntent;

import net.openid.appauth.AuthorizationException;

public interface AuthCallback {
    void onComplete(ResponseEnvelope response, AuthorizationException exception) throws PendingIntent.CanceledException;
}
