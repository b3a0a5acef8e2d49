package chip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import app.charge.FelicaError;
import app.charge.ResultState;
import app.nfc.FelicaCallback;
import app.nfc3.NfcReaderCallback;
import app.nfc3.TagWaiter;
import app.util.TransactionState;
import felica.model.CardDetails;
import nfc.felica.FelicaReadSession;
import payment.model.Transaction;

/**
 * A physical e-money card held to the phone's reader: the app's NFC read (FelicaReadSession.readTag → NfcFCard →
 * EdyCardReader) against a card that answers FeliCa frames (Robolectric's Tag, with the NfcF exchange shadowed).
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {NfcCardReadTest.ShadowTagTechnology.class, NfcCardReadTest.ShadowNfcF.class})
public class NfcCardReadTest {

    static final byte[] IDM = {0x01, 0x2E, 0x3C, 0x4D, 0x5E, 0x6F, 0x70, (byte) 0x81};

    /** The card on the reader: its number, balance and history records, laid out as an Edy card keeps them. */
    static final class Card {
        static Card current;
        byte[] edyNo = hex("9876543210987654");
        long balance = 1234;
        int historyKind = 0x02;
        long historyAmount = 1000;
        boolean answers = true;

        byte[] answer(byte[] frame) throws IOException {
            if (!answers) {
                throw new IOException("Tag was lost.");
            }
            if (frame.length > 1 && frame[1] == 0x06) {
                int service = (frame[11] & 0xFF) | (frame[12] & 0xFF) << 8;
                int count = frame[13];
                byte[] reply = new byte[13 + 16 * count];
                reply[0] = (byte) reply.length;
                reply[1] = 0x07;
                System.arraycopy(IDM, 0, reply, 2, 8);
                reply[12] = (byte) count;
                for (int i = 0; i < count; i++) {
                    System.arraycopy(block(service, frame[15 + 2 * i] & 0xFF), 0, reply, 13 + 16 * i, 16);
                }
                return reply;
            }
            // Polling and anything else: the IDm and PMm.
            byte[] reply = new byte[18];
            reply[0] = 18;
            reply[1] = 0x01;
            System.arraycopy(IDM, 0, reply, 2, 8);
            return reply;
        }

        byte[] block(int service, int number) {
            byte[] b = new byte[16];
            if (service == 0x110B && number == 0) {
                System.arraycopy(edyNo, 0, b, 2, 8);
            } else if (service == 0x1317 && number == 0) {
                b[0] = (byte) balance;
                b[1] = (byte) (balance >> 8);
                b[2] = (byte) (balance >> 16);
                b[3] = (byte) (balance >> 24);
            } else if (service == 0x170F && number == 0) {
                b[0] = (byte) historyKind;
                long date = (9800L << 17) | 3600;
                b[4] = (byte) (date >> 24);
                b[5] = (byte) (date >> 16);
                b[6] = (byte) (date >> 8);
                b[7] = (byte) date;
                b[8] = (byte) (historyAmount >> 24);
                b[9] = (byte) (historyAmount >> 16);
                b[10] = (byte) (historyAmount >> 8);
                b[11] = (byte) historyAmount;
            } else if (service == 0x170F) {
                b[1] = 1;
            }
            return b;
        }
    }

    /** The connection of a tag technology, answered by the card on the reader. */
    @Implements(className = "android.nfc.tech.BasicTagTechnology")
    public static class ShadowTagTechnology {
        private boolean connected;

        @Implementation
        protected void connect() {
            connected = true;
        }

        @Implementation
        protected boolean isConnected() {
            return connected;
        }

        @Implementation
        protected void close() {
            connected = false;
        }

        @Implementation
        protected byte[] transceive(byte[] data, boolean raw) throws IOException {
            return Card.current.answer(data);
        }
    }

    @Implements(NfcF.class)
    public static class ShadowNfcF extends ShadowTagTechnology {
        @Implementation
        protected void setTimeout(int timeout) {
        }
    }

    private static Tag tag() {
        Bundle extras = new Bundle();
        extras.putByteArray("systemcode", new byte[] {(byte) 0xFE, 0x00});
        extras.putByteArray("pmm", new byte[8]);
        // Tag's constructor (id, technologies, their extras, then a service handle, cookie and service that differ
        // between versions) is hidden: the one taking the three first is called, the rest left empty.
        for (Constructor<?> c : Tag.class.getDeclaredConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            if (types.length >= 3 && types[0] == byte[].class && types[1] == int[].class && types[2] == Bundle[].class) {
                Object[] args = new Object[types.length];
                args[0] = IDM;
                args[1] = new int[] {4 /* TagTechnology.NFC_F */};
                args[2] = new Bundle[] {extras};
                for (int i = 3; i < types.length; i++) {
                    args[i] = types[i] == int.class ? (Object) 0 : types[i] == long.class ? (Object) 0L
                            : types[i] == boolean.class ? (Object) false : null;
                }
                try {
                    c.setAccessible(true);
                    return (Tag) c.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("no Tag constructor");
    }

    private static TransactionState read(Card card) {
        Card.current = card;
        Context context = ApplicationProvider.getApplicationContext();
        return FelicaReadSession.readTag(null, context, tag());
    }

    @Test
    public void cardOnTheReaderGivesNumberBalanceAndHistory() {
        TransactionState result = read(new Card());

        assertEquals(result.reference + " " + result.additionalInfo + " " + result.position, ResultState.SUCCESS, result.state);
        CardDetails card = result.location;
        assertNotNull(card);
        assertEquals("9876543210987654", card.edyNo);
        assertEquals(1234, card.recordIndex);
        assertEquals(1, card.historyList.size());
        Transaction entry = card.historyList.get(0);
        assertEquals(Transaction.TransactionKind.getEnumFromHexValue(0x02), entry.kind);
        assertEquals(1000, entry.count);
    }

    @Test
    public void cardWithoutAValidNumberIsRefused() {
        Card card = new Card();
        // an unwritten (all-zero) card number
        card.edyNo = new byte[8];

        TransactionState result = read(card);

        assertEquals(ResultState.ERROR, result.state);
        assertEquals(FelicaError.ERR_NFC_EDY_NO, result.additionalInfo);
    }

    @Test
    public void cardTakenAwayIsReportedAsLost() {
        Card card = new Card();
        card.answers = false;

        TransactionState result = read(card);

        assertEquals(ResultState.ERROR, result.state);
        assertEquals(FelicaError.NFC_TAG_LOST, result.additionalInfo);
    }

    /** Reader mode: the read session waits for a tag, the reader callback hands over the card held to the phone. */
    @Test
    public void readerModeSessionReadsTheCardHeldToThePhone() throws Exception {
        Card.current = new Card();
        Context context = ApplicationProvider.getApplicationContext();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true);
        final TransactionState[] outcome = new TransactionState[1];
        FelicaReadSession session = new FelicaReadSession();
        session.contextRef = new WeakReference<>(context);
        session.readMode = 10;
        session.callback = new FelicaCallback() {
            @Override public void onComplete(TransactionState state) { outcome[0] = state; }
            @Override public void onFailure(TransactionState state) { outcome[0] = state; }
            @Override public void onError(TransactionState state) { outcome[0] = state; }
            @Override public void onCancel() { outcome[0] = new TransactionState(); }
        };

        assertTrue(session.start());
        long end = System.currentTimeMillis() + 15000;
        boolean handed = false;
        while (outcome[0] == null && System.currentTimeMillis() < end) {
            if (!handed && TagWaiter.INSTANCE.waiting) {
                new NfcReaderCallback().onTagDiscovered(tag());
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

    static byte[] hex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
