package login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/** Rule of the login: the session the member's sign-in leaves on the phone is kept encrypted, no token in plain text. */
@RunWith(ManifestProvidersRunner.class)
public class StoredSessionTest extends SignInFlow {

    @Test
    public void theSignedInSessionIsStoredOnlyEncrypted() throws Exception {
        signIn();
        assertTrue(service.sessions() == 1);
        assertTrue(app.getSharedPreferences("r10.one.auth.session", Context.MODE_PRIVATE).getAll().size() > 0);

        File[] files = new File(app.getDataDir(), "shared_prefs").listFiles();
        assertTrue(files != null && files.length > 0);
        // every ID token the service issues begins with this header ({"alg":)
        String header = "eyJhbGciOi";
        for (File f : files) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            assertFalse(f.getName() + " holds the ID token in plain text", text.contains(header));
        }
    }
}
