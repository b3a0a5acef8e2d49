/*
 * Checks how a Play Integrity answer becomes a ClientAssertion handed to a consumer. A success
 * listener wraps an AssertionTokenHandler, and a failure listener is built beside it; both get the
 * same timeout Job and AtomicBoolean. The tests expect only the first outcome to reach the
 * consumer and the Job to end cancelled. A last test sends a ClientAssertion through a parcelled
 * Intent and reads it back.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

import app.auth.callback.AssertionTokenHandler;
import app.auth.callback.CancelOnFailureListener;
import app.auth.callback.FunctionSuccessListener;
import app.auth.request.ClientAssertionIntents;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import r10.one.auth.ClientAssertion;

/** The client assertion built from Play Integrity's answer: its form, and that it is delivered once. */
@RunWith(ManifestProvidersRunner.class)
public class PlayIntegrityAssertionTest {

    /**
     * Builds a response whose token() gives back the given string; showDialog throws, since no
     * test here reaches it.
     */
    private static IntegrityTokenResponse answer(String token) {
        return new IntegrityTokenResponse() {
            @Override
            public Task<Integer> showDialog(Activity activity, int code) {
                throw new UnsupportedOperationException();
            }

            @Override
            public String token() {
                return token;
            }
        };
    }

    @Test
    public void integrityTokenBecomesTheClientAssertionOnce() {
        List<ClientAssertion> delivered = new ArrayList<>();
        // A fresh Job with no parent for the request's timeout; a delivery is expected to cancel
        // it.
        Job timeout = JobKt.Job(null);
        // The flag both listeners share: whichever outcome comes first is delivered, and the test
        // expects every later call to deliver nothing.
        AtomicBoolean invoked = new AtomicBoolean();
        FunctionSuccessListener onSuccess = new FunctionSuccessListener(
                new AssertionTokenHandler(timeout, invoked, delivered::add));
        CancelOnFailureListener onFailure = new CancelOnFailureListener(timeout, invoked, delivered::add);

        onSuccess.onSuccess(answer("integrity-token-1"));
        // a late failure (or a second answer) no longer reaches the caller
        onFailure.onFailure(new IllegalStateException("late"));
        onSuccess.onSuccess(answer("integrity-token-2"));

        // Three calls, one delivery: the first answer's token, under the Play Integrity
        // attestation type.
        assertEquals(1, delivered.size());
        assertEquals("urn:r10:attestation:android-playintegrity", delivered.get(0).getType());
        assertEquals("integrity-token-1", delivered.get(0).getValue());
        assertTrue("the timeout is stopped", timeout.isCancelled());
    }

    @Test
    public void failureGivesNoAssertion() {
        List<ClientAssertion> delivered = new ArrayList<>();
        Job timeout = JobKt.Job(null);
        // A flag of its own, so this failure is the first outcome and is delivered as a null
        // assertion.
        new CancelOnFailureListener(timeout, new AtomicBoolean(), delivered::add)
                .onFailure(new IllegalStateException("Play services missing"));
        assertEquals(1, delivered.size());
        assertNull(delivered.get(0));
        assertTrue(timeout.isCancelled());
    }

    @Test
    public void assertionTravelsInAnIntent() {
        Intent intent = new Intent().putExtra("assertion", new ClientAssertion("urn:x", "v"));
        android.os.Parcel p = android.os.Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Rewinds the parcel so createFromParcel reads from its start.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        // The extras get the class loader that knows ClientAssertion before the helper unparcels
        // the extra.
        copy.setExtrasClassLoader(ClientAssertion.class.getClassLoader());
        assertEquals(new ClientAssertion("urn:x", "v"), ClientAssertionIntents.getClientAssertion(copy, "assertion"));
    }
}
