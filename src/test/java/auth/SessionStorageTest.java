/*
 * Exercises the two stores the sign-in code keeps a session in. AuthKeyStore holds key pairs
 * looked up by their kid. EncryptedKeyValueStore writes values encrypted into shared preferences
 * under a password from StoragePasswordProvider. The second test ages that password by rewriting
 * its creation time, so that the next read goes through renewal and must still return the value.
 */
package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.test.core.app.ApplicationProvider;
import core.EncryptedKeyValueStore;
import core.StoragePasswordProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import r10.one.auth.internal.AuthKeyStore;
import r10.one.auth.internal.Ed25519KeyPair;

/**
 * Where a login's session is kept: the sign-in code's software keys and its encrypted session
 * storage, both in the app's private storage (no AndroidKeyStore under Robolectric).
 */
@RunWith(ManifestProvidersRunner.class)
public class SessionStorageTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void ephemeralKeyPairIsKeptUnderItsKidUntilDeleted() {
        // Each createKeyPair call makes a new pair with its own kid; the reload must give back the
        // same public key, and a second pair must not reuse the kid.
        Ed25519KeyPair pair = AuthKeyStore.INSTANCE.createKeyPair(context);
        Ed25519KeyPair loaded = AuthKeyStore.INSTANCE.loadKeyPair(context, pair.getKid());
        assertEquals(pair.getPublicKey(), loaded.getPublicKey());
        assertEquals(pair.getKid(), loaded.getKid());
        assertNotEquals(pair.getKid(), AuthKeyStore.INSTANCE.createKeyPair(context).getKid());

        AuthKeyStore.INSTANCE.deleteKey(context, pair.getKid());
        // After deleteKey the lookup returns null rather than throwing.
        assertNull(AuthKeyStore.INSTANCE.loadKeyPair(context, pair.getKid()));
    }

    @Test
    public void sessionValuesAreStoredEncryptedAndSurviveAPasswordChange() {
        // The store takes its encryption password from this provider; the test later reads
        // password() directly to see whether it changed.
        StoragePasswordProvider passwords = new StoragePasswordProvider(context, AuthKeyStore.INSTANCE, 30, 32);
        EncryptedKeyValueStore store = new EncryptedKeyValueStore(context, passwords);
        store.put("refresh_token", "rt-secret-value");

        SharedPreferences raw = context.getSharedPreferences("r10.one.auth.session", Context.MODE_PRIVATE);
        // Reading the preferences file directly shows what is on disk. The default "" would let a
        // missing entry pass this check too, so the next line is what proves the value was
        // written.
        assertFalse(raw.getString("refresh_token", "").contains("rt-secret-value"));
        assertEquals("rt-secret-value", store.get("refresh_token"));

        // The password is older than its 30 days: the store moves its values to a new one.
        byte[] before = passwords.password();
        context.getSharedPreferences("r10.one.auth.storage_password", Context.MODE_PRIVATE)
                .edit().putLong("created_at", System.currentTimeMillis() - 31L * 24 * 3600 * 1000).commit();
        assertEquals("rt-secret-value", store.get("refresh_token"));
        // Arrays.equals compares contents: the renewed password must differ byte for byte from
        // before, while the key list still holds the moved entry.
        assertFalse(java.util.Arrays.equals(before, passwords.password()));
        assertTrue(store.keys().contains("refresh_token"));

        store.remove("refresh_token");
        assertNull(store.get("refresh_token"));
    }
}
