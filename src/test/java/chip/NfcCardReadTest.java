/*
 * Reads a card through the app's NFC path using CardOnReader, whose tag answers FeliCa frames
 * through the shadows listed in Config. Three tests call FelicaReadSession.readTag directly and
 * check the returned TransactionState for a good card, an unwritten card number and a card taken
 * away. The last test runs a whole reader-mode session and hands the tag over through
 * NfcReaderCallback once TagWaiter reports it is waiting.
 */
package chip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import androidx.test.core.app.ApplicationProvider;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.charge.FelicaError;
import app.charge.ResultState;
import app.nfc.FelicaCallback;
import app.nfc3.NfcReaderCallback;
import app.nfc3.TagWaiter;
import app.util.TransactionState;
import felica.model.CardDetails;
import gifts.CardOnReader;
import nfc.felica.FelicaReadSession;
import payment.model.Transaction;

/**
 * A physical e-money card held to the phone's reader: the app's NFC read (FelicaReadSession.readTag → NfcFCard →
 * EdyCardReader) against a card that answers FeliCa frames (gifts.CardOnReader).
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {CardOnReader.ShadowTagTechnology.class, CardOnReader.ShadowNfcF.class})
public class NfcCardReadTest {

    // Takes the IDm, the card number and the balance, and the tests expect the balance back as
    // recordIndex.
    private static CardOnReader card() {
        return new CardOnReader("012E3C4D5E6F7081", "9876543210987654", 1234);
    }

    // readTag returns the outcome directly, with no callback involved.
    private static TransactionState read(CardOnReader card) {
        Context context = ApplicationProvider.getApplicationContext();
        return FelicaReadSession.readTag(null, context, card.tag());
    }

    @Test
    public void cardOnTheReaderGivesNumberBalanceAndHistory() {
        TransactionState result = read(card());

        // If the read fails, the message shows reference, additionalInfo and position.
        assertEquals(result.reference + " " + result.additionalInfo + " " + result.position, ResultState.SUCCESS, result.state);
        CardDetails card = result.location;
        assertNotNull(card);
        assertEquals("9876543210987654", card.edyNo);
        assertEquals(1234, card.recordIndex);
        // The card holds a single history entry, a charge of 100.
        assertEquals(1, card.historyList.size());
        Transaction entry = card.historyList.get(0);
        assertEquals(Transaction.TransactionKind.getEnumFromHexValue(0x02), entry.kind);
        assertEquals(100, entry.count);
    }

    @Test
    public void cardWithoutAValidNumberIsRefused() {
        // an unwritten (all-zero) card number
        TransactionState result = read(new CardOnReader("012E3C4D5E6F7081", "0000000000000000", 1234));

        assertEquals(ResultState.ERROR, result.state);
        // The number check fails with ERR_NFC_EDY_NO instead of a tag error.
        assertEquals(FelicaError.ERR_NFC_EDY_NO, result.additionalInfo);
    }

    @Test
    public void cardTakenAwayIsReportedAsLost() {
        CardOnReader card = card();
        // A card marked lost must end the read with NFC_TAG_LOST.
        card.lost = true;

        TransactionState result = read(card);

        assertEquals(ResultState.ERROR, result.state);
        assertEquals(FelicaError.NFC_TAG_LOST, result.additionalInfo);
    }

    /** Reader mode: the read session waits for a tag, the reader callback hands over the card held to the phone. */
    @Test
    public void readerModeSessionReadsTheCardHeldToThePhone() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The phone is given the NFC feature and an enabled adapter before the session starts.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true);
        final TransactionState[] outcome = new TransactionState[1];
        FelicaReadSession session = new FelicaReadSession();
        session.contextRef = new WeakReference<>(context);
        session.readMode = 10;
        // Every callback path fills outcome, and cancel fills it with an empty TransactionState,
        // so the loop below stops on any answer.
        session.callback = new FelicaCallback() {
            @Override public void onComplete(TransactionState state) { outcome[0] = state; }
            @Override public void onFailure(TransactionState state) { outcome[0] = state; }
            @Override public void onError(TransactionState state) { outcome[0] = state; }
            @Override public void onCancel() { outcome[0] = new TransactionState(); }
        };

        assertTrue(session.start());
        // Waits up to fifteen seconds, pumping the main looper between checks.
        long end = System.currentTimeMillis() + 15000;
        boolean handed = false;
        while (outcome[0] == null && System.currentTimeMillis() < end) {
            // The tag is handed over only once, and only after TagWaiter reports that the session
            // is waiting, so it is not delivered before anything listens.
            if (!handed && TagWaiter.INSTANCE.waiting) {
                new NfcReaderCallback().onTagDiscovered(card().tag());
                handed = true;
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }

        assertNotNull("the session reported nothing", outcome[0]);
        assertEquals(ResultState.SUCCESS, outcome[0].state);
        assertEquals("9876543210987654", outcome[0].location.edyNo);
        assertEquals(1234, outcome[0].location.recordIndex);
    }
}
