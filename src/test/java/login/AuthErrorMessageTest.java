/*
 * Wraps each kind of sign-in failure in AuthErrorInfo or AppAuthErrorInfo and compares what it
 * reports with the app's string resources, so a change in which message or title a failure maps to
 * fails here.
 */
package login;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.RuntimeEnvironment;

import app.auth.request.AuthError;
import app.auth.request.HttpStatusAuthError;
import app.auth.request.NetworkAuthError;
import app.auth.request.SessionException;
import app.auth2.AuthErrorInfo;
import app.auth2.AppAuthErrorInfo;
import jp.belvevio.edyapp.android.R;

/** What the member is told when sign-in fails: a refused grant, a server error, no network. */
@RunWith(ManifestProvidersRunner.class)
public class AuthErrorMessageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns only the message; the test below also checks title, domain and cause.
     */
    private String shown(AuthError error) {
        return new AuthErrorInfo(app, error).getLocalizedMessage();
    }

    @Test
    public void refusedSessionAsksToSignInAgain() {
        // the service refused the grant (wrong password / ended session): "invalid_grant"
        AuthError refused = new SessionException("invalid_grant: Invalid credentials", null);
        AuthErrorInfo info = new AuthErrorInfo(app, refused);
        assertEquals(app.getString(R.string.session_expired_message), info.getLocalizedMessage());
        assertEquals(app.getString(R.string.common_note_title_uri_failed), info.getTitle());
        assertEquals("r10.one.auth", info.getDomain());
        // The wrapper keeps the error it was built from as its cause.
        assertEquals(refused, info.getCause());
    }

    @Test
    public void serverAndNetworkFailuresHaveTheirOwnMessages() {
        // An HTTP 503 maps to the server message, while a network error carrying an IOException
        // maps to the system message.
        assertEquals(app.getString(R.string.common_error_server_message),
                shown(new HttpStatusAuthError(503, null, "Service Unavailable", 0)));
        assertEquals(app.getString(R.string.common_error_system),
                shown(new NetworkAuthError("timeout", new java.io.IOException("timeout"))));
    }

    @Test
    public void reLoginPromptCarriesItsTitle() {
        // The factory needs only a context; the title is the one used for a re-login prompt.
        AppAuthErrorInfo info = AppAuthErrorInfo.ErrorMessageException.Factory.create(app);
        assertEquals(app.getString(R.string.retry_title_401), info.getTitle());
    }
}
