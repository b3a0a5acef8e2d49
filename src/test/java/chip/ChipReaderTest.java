/*
 * Drives the app's chip read through ClientFactory.createStorage in INTERNAL mode and checks what
 * the callback receives for an issued chip, a locked chip, a chip busy elsewhere, the app's own
 * lock and an unissued chip. Each test first calls chip(), which fixes the chip's mode, state and
 * history through system properties and AppHost, installs the chip library's package and binds the
 * Felica service. read() then starts the session and pumps the main looper until a callback
 * answers. Outcome records which callback fired, and firstError insists that exactly one error
 * arrived.
 */
package chip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;

import androidx.test.core.app.ApplicationProvider;

import com.felicanetworks.mfc.ChipStore;
import com.felicanetworks.mfc.Felica;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.shadows.ShadowLooper;

import app.charge.FelicaError;
import app.charge.FelicaHelper;
import app.charge.ResultState;
import app.felica2.FelicaSession;
import app.util.ClientFactory;
import app.felica3.FelicaTask;
import callback.AbstractTaskCallback;
import app.util.TransactionState;
import app.edy.errors.ApplicationShareInfo;
import felica.model.CardDetails;
import felica.model.FelicaCommand;
import jp.belvevio.edyapp.testing.AppHost;
import payment.model.Transaction;

/**
 * The app's own chip reader, opened as StartupChecker opens it (ClientFactory.createStorage,
 * INTERNAL), against the chip stand-in.
 */
@RunWith(ManifestProvidersRunner.class)
public class ChipReaderTest {

    /**
     * The card number is given to the chip only in issued mode, while the IDm is given in every
     * mode.
     */
    private static final String EDY_NO = "1234567890123456";
    private static final String IDM = "0123456789ABCDEF";

    /** What the reader handed back to the callback, on the main looper. */
    static final class Outcome {
        /**
         * The CardDetails passed to onResult.
         */
        Object applied;
        /**
         * Set by onFailure, when the chip cannot be reached.
         */
        TransactionState failed;
        /**
         * Set by onSuccess, which carries failed reads.
         */
        TransactionState progress;
        /**
         * Set by every callback; read() polls it to know the reader has answered.
         */
        boolean done;
        /**
         * Set only by onCancelled, which read() treats as the chip service not having been bound.
         */
        boolean init;
    }

    /**
     * The callback StartupChecker gives the session (its FelicaCallback): the IDm is read first, then the
     * base class reads the card; results come back as onResult, unreachable chip as onFailure, failed reads
     * as onSuccess (StartupChecker's name for them), cancel as onCancelled.
     */
    static final class ReadCallback extends AbstractTaskCallback {
        final Outcome outcome = new Outcome();
        /**
         * The IDm read before the card, or null when that read threw.
         */
        String idm;

        @Override
        public CardDetails execute(FelicaTask task) throws Exception {
            try {
                idm = ((FelicaSession<?>) task).readText();
            } catch (Exception ignored) {
                // the IDm is optional, as in StartupChecker
            }
            return super.execute(task);
        }

        @Override public void onResult(CardDetails details) { outcome.applied = details; outcome.done = true; }
        @Override public void onFailure(TransactionState state) { outcome.failed = state; outcome.done = true; }
        @Override public void onSuccess(TransactionState state) { outcome.progress = state; outcome.done = true; }
        @Override public void onCancelled() { outcome.init = true; outcome.done = true; }
    }

    /**
     * Clears the chip properties and the app-wide lock so that one test's chip does not carry into
     * the next.
     */
    @After
    public void tearDown() {
        System.clearProperty("felica.chip.history");
        System.clearProperty("felica.chip.state");
        ApplicationShareInfo.getInstance().locked = false;
    }

    private static Outcome read() throws InterruptedException {
        Context context = ApplicationProvider.getApplicationContext();
        ReadCallback callback = new ReadCallback();
        FelicaSession storage = ClientFactory.createStorage(context, ClientFactory.StorageMode.INTERNAL, callback);
        assertTrue(storage.start());
        // Polls for up to ten seconds, idling the main looper in 50 ms steps with short sleeps,
        // because the callbacks arrive on the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (!callback.outcome.done && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // On timeout, the message lists the session's fields to show how far it got.
        assertTrue("the reader reported nothing: opened=" + storage.opened + " connection=" + storage.connection
                + " bound=" + (storage.connection == null ? null : storage.connection.bound) + " session=" + storage.session
                + " activated=" + storage.activated, callback.outcome.done);
        assertTrue("the chip service was not bound", !callback.outcome.init);
        return callback.outcome;
    }

    /**
     * Sets up the chip for one test. The history is set before AppHost.chip; a state is set after
     * it and followed by ChipStore.reload.
     */
    private static void chip(String mode, String state, String history) {
        if (history != null) {
            System.setProperty("felica.chip.history", history);
        }
        // 2480 is the value the issued test expects back as recordIndex.
        AppHost.chip(mode, "issued".equals(mode) ? EDY_NO : null, IDM, 2480);
        if (state != null) {
            System.setProperty("felica.chip.state", state);
            ChipStore.reload();
        }
        // AppHost registers the Felica and FSC binders by component; Robolectric then answers every bind with
        // the last one, so the intent FelicaConnector binds with is given the Felica binder explicitly.
        Application app = ApplicationProvider.getApplicationContext();
        Intent intent = new Intent();
        intent.setClass(app, Felica.class);
        // Mode none leaves the chip library's package uninstalled, as on a phone without the chip.
        if (!"none".equals(mode)) {
            // A phone with the chip has the chip library's package with its adapter service installed
            // (EnvironmentUtil.getFelicaStatus looks for both).
            PackageInfo mfc = new PackageInfo();
            mfc.packageName = "com.felicanetworks.mfc";
            mfc.applicationInfo = new ApplicationInfo();
            mfc.applicationInfo.packageName = mfc.packageName;
            shadowOf(app.getPackageManager()).installPackage(mfc);
            ServiceInfo adapter = new ServiceInfo();
            adapter.packageName = mfc.packageName;
            adapter.name = "com.felicanetworks.mfc.FelicaAdapter";
            adapter.applicationInfo = mfc.applicationInfo;
            shadowOf(app.getPackageManager()).addOrUpdateService(adapter);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, Felica.class), Robolectric.setupService(Felica.class).onBind(null));
    }

    @Test
    public void issuedChipGivesCardNumberBalanceAndHistory() throws Exception {
        chip("issued", null, "charge,3000,2026-12-01 10:15:00;pay,520,2026-11-30 18:02:30");

        Outcome outcome = read();

        CardDetails card = (CardDetails) outcome.applied;
        assertNotNull("no card read: failed=" + outcome.failed + " progress=" + outcome.progress, card);
        assertEquals(EDY_NO, card.edyNo);
        // recordIndex is expected to carry the 2480 passed to AppHost.chip.
        assertEquals(2480, card.recordIndex);
        List<Transaction> history = card.historyList;
        assertEquals(2, history.size());
        // Entries come back in the order they appear in the history property.
        assertEquals(Transaction.TransactionKind.getEnumFromHexValue(0x02), history.get(0).kind);
        assertEquals(3000, history.get(0).count);
        assertEquals(Transaction.TransactionKind.getEnumFromHexValue(0x20), history.get(1).kind);
        // a payment is kept as a negative amount
        assertEquals(-520, history.get(1).count);
        assertEquals(2026, history.get(0).calendar.get(java.util.Calendar.YEAR));
        // Calendar months are zero-based, so the twelfth month reads as 11.
        assertEquals(11, history.get(0).calendar.get(java.util.Calendar.MONTH));
        assertEquals(1, history.get(0).calendar.get(java.util.Calendar.DAY_OF_MONTH));
        assertEquals(10, history.get(0).calendar.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(15, history.get(0).calendar.get(java.util.Calendar.MINUTE));
    }

    @Test
    public void lockedChipIsReportedAsLocked() throws Exception {
        chip("issued", "locked", null);

        Outcome outcome = read();

        TransactionState error = firstError(outcome);
        // A locked chip arrives as a plain ERROR whose additionalInfo names the lock.
        assertEquals(ResultState.ERROR, error.state);
        assertEquals(FelicaError.ERR_FELICA_LOCKED, error.additionalInfo);
        Context context = ApplicationProvider.getApplicationContext();
        String message = FelicaHelper.buildErrorMessage(error, context, ClientFactory.StorageMode.INTERNAL);
        // Only the start is compared, so anything buildErrorMessage adds after the lock text is
        // left unchecked.
        assertTrue(message, message.startsWith(context.getString(jp.belvevio.edyapp.android.R.string.error_felica_lock)));
    }

    @Test
    public void chipHeldByAnotherAppFailsActivation() throws Exception {
        chip("issued", "busy", null);

        Outcome outcome = read();

        TransactionState error = firstError(outcome);
        assertEquals(ResultState.ERROR, error.state);
        assertEquals(FelicaError.EXTERNAL_BOOKING, error.additionalInfo);
        // position records the step that failed, which here is activation.
        assertEquals(FelicaCommand.ACTIVATE, error.position);
    }

    @Test
    public void chipInUseByTheAppItselfIsNotOpened() throws Exception {
        chip("issued", null, null);
        // Marks the chip as in use by the app itself; tearDown clears the flag again.
        ApplicationShareInfo.getInstance().locked = true;

        Outcome outcome = read();

        TransactionState error = firstError(outcome);
        assertEquals(FelicaError.ERR_ACCESS_BY_EXTERNAL, error.additionalInfo);
        Context context = ApplicationProvider.getApplicationContext();
        String message = FelicaHelper.buildErrorMessage(error, context, ClientFactory.StorageMode.INTERNAL);
        assertTrue(message, message.startsWith(
                context.getString(jp.belvevio.edyapp.android.R.string.error_general_felica_access_by_external)));
    }

    @Test
    public void unissuedChipIsReportedAsNotIssued() throws Exception {
        chip("unissued", null, null);

        Outcome outcome = read();

        assertNull(outcome.applied);
        TransactionState error = firstError(outcome);
        // An unissued chip has its own state, ERR_NOT_ISSUED, instead of ERROR.
        assertEquals(ResultState.ERR_NOT_ISSUED, error.state);
        assertEquals(FelicaError.NOT_ISSUED, error.additionalInfo);
        // The error came through onSuccess, the callback for failed reads.
        assertNotNull("a failed read is told as such", outcome.progress);
    }

    /**
     * Gathers whichever of onFailure and onSuccess fired, because tests differ in which one
     * carries the error. Exactly one must be set, and no result may come alongside it.
     */
    private static TransactionState firstError(Outcome outcome) {
        List<TransactionState> states = new ArrayList<>();
        for (TransactionState s : new TransactionState[] {outcome.failed, outcome.progress}) {
            if (s != null) {
                states.add(s);
            }
        }
        assertEquals("one error expected, applied=" + outcome.applied, 1, states.size());
        return states.get(0);
    }
}
